package com.zalmetra.mobileshop.activity;

import android.text.TextUtils;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;

/**
 * Opens topic detail for the tapped row. childPosition indexes activity.topics directly.
 */
final class TopicFavListActivity$1 implements GoodsClickListener {
    private TopicFavListActivity activity;

    TopicFavListActivity$1(TopicFavListActivity topicFavListActivity) {
        activity = topicFavListActivity;
    }

    @Override
    public final void onItemClick(int groupPosition, int childPosition) {

        // Rows with an empty id open nothing.
        if (!TextUtils.isEmpty(activity.topics.get(childPosition).id)) {
            TopicDetailActivity.start(activity.context, activity.topics.get(childPosition).id);
        }
    }
}
