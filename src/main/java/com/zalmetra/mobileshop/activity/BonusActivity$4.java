package com.zalmetra.mobileshop.activity;

import com.external.maxwin.view.XListView;

// 列表刷新接口：只处理加载更多

final class BonusActivity$4 implements XListView.IXListViewListener {

    private BonusActivity activity;

    BonusActivity$4(BonusActivity bonusactivity) {
        activity = bonusactivity;
    }

    @Override
    public final void onRefresh() {
    }

    /**
     * onRefresh() does nothing. onLoadMore() loads the next page and appends it after the items
     * shown.
     */
    @Override
    public final void onLoadMore() {
        activity.loadBonus(true);
    }
}
