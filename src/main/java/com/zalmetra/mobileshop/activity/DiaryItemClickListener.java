/*
 * Opens the diary detail screen for a tapped list item. It looks up the entry by its column index
 * in the list activity's shared diaries list.
 */
package com.zalmetra.mobileshop.activity;

import android.text.TextUtils;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;

final class DiaryItemClickListener implements GoodsClickListener {

    private DiaryListActivity activity;

    DiaryItemClickListener(DiaryListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(int row, int col) {
        // Entries with a null or empty id are ignored, so no detail screen opens for them.
        if (!TextUtils.isEmpty(activity.diaries.get(col).id)) {
            DiaryDetailActivity.start(this.activity.context, this.activity.diaries.get(col).id);
        }
    }
}
