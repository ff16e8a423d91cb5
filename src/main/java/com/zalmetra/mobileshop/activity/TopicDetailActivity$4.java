package com.zalmetra.mobileshop.activity;

import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.util.ToastUtils;

/**
 * Subscribe/unsubscribe result. On success it sets the local flag to the requested state, shows a
 * toast and refreshes the button.
 */
final class TopicDetailActivity$4 implements DataCallback<Boolean> {
    private TopicDetailActivity activity;
    private boolean subscribe;

    /**
     * z is true for subscribing and false for unsubscribing.
     */
    TopicDetailActivity$4(TopicDetailActivity topicDetailActivity, boolean z) {
        activity = topicDetailActivity;
        subscribe = z;
    }

    @Override
    public final void onSuccess(Boolean[] objArr) {
        activity.topic.subscribed = subscribe;
        if (subscribe) {
            ToastUtils.showToast(activity, "订阅话题后，会收到新的公主说提示");
        } else {
            ToastUtils.showToast(activity, "已取消订阅");
        }
        activity.updateJoinButton();
    }

    private void applyResult() {
        activity.topic.subscribed = subscribe;
        if (subscribe) {
            ToastUtils.showToast(activity, "订阅话题后，会收到新的公主说提示");
        } else {
            ToastUtils.showToast(activity, "已取消订阅");
        }
        activity.updateJoinButton();
    }

    @Override
    public final void onFailure() {

    }
}
