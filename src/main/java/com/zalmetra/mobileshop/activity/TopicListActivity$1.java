package com.zalmetra.mobileshop.activity;

import android.text.TextUtils;

import com.zalmetra.mobileshop.adapter.TopicAdapter;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;

/**
 * Opens the detail page for a tapped topic. Topics with a null or empty id are ignored.
 */
final class TopicListActivity$1 implements TopicAdapter.OnTopicClickListener {
    private TopicListActivity activity;

    TopicListActivity$1(TopicListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onTopicClick(TopicInfo topicInfo) {
        if (!TextUtils.isEmpty(topicInfo.id))
            TopicDetailActivity.start(activity, topicInfo.id);
    }
}
