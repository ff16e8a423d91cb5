/*
 * Handles the reply to a collect request for one goods item. On success it marks the item
 * collected in the local copy and redraws the list; on failure it shows the activity's request
 * error.
 */
package com.zalmetra.mobileshop.activity;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.json.JSONException;
import org.json.JSONObject;

final class CollectRequestListener implements RequestListener {
    private SearchGoodsListAdapterListener adapterListener;
    private SIMPLEGOODS goods;

    CollectRequestListener(SearchGoodsListAdapterListener listener, SIMPLEGOODS goods) {
        this.adapterListener = listener;
        this.goods = goods;
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // The adapter's own object is updated rather than reloaded, so the heart state and count
        // change at once when notifyDataSetChanged redraws the rows.
        goods.collectStatus = 1;
        goods.collectCount++;
        adapterListener.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestError(String url) {
        adapterListener.activity.showRequestError();
    }
}
