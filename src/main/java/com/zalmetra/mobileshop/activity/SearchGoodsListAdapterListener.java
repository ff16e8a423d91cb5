/*
 * Routes taps on goods rows of SearchGoodsListActivity. Action 0 sends a collect request, action 1
 * opens the goods detail screen, and other action codes are ignored.
 */
package com.zalmetra.mobileshop.activity;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

final class SearchGoodsListAdapterListener implements GoodsClickListener {

    final SearchGoodsListActivity activity;

    SearchGoodsListAdapterListener(SearchGoodsListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGoodsClick(int action, int position) {
        SIMPLEGOODS goods = activity.adapter.getItem(position);
        switch (action) {
            // collect
            case 0:
                // Only uncollected items send a request; CollectRequestListener sets collectStatus
                // to 1 on success, so later taps on the same item send nothing.
                if (goods.collectStatus == 0) {
                    CollectGoodsTask task = new CollectGoodsTask(activity);
                    task.setListener(new CollectRequestListener(this, goods));
                    task.collect(goods.goodsId);
                }
                break;
            // open details
            case 1:
                GoodsDetailActivity.launch(activity, goods.goodsId);
                break;
        }
    }

}
