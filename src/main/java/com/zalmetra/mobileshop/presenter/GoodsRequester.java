package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One order and the goods the user ordered.
 * <ul>
 * <li>Order.getByOrderId: the order into {@link #order} (also read as {@link #orderInfo})</li>
 * <li>Order.getGoodsList: the goods of the user's orders, a page at a time, to a callback</li>
 * <li>Order.modifyOrderInfo: the consignee's name and ID-card number of an order (no result)</li>
 * </ul>
 */
public class GoodsRequester extends BasePresenter {

    public static final String CMD_ORDER = "Order.getByOrderId";
    public static final String CMD_ORDER_GOODS = "Order.getGoodsList";
    public static final String CMD_MODIFY_ORDER_INFO = "Order.modifyOrderInfo";

    /** goods of one page */
    public static final int PAGE_SIZE = 20;

    public ORDER order;
    public ORDER orderInfo;

    public GoodsRequester(Context context) {
        super(context);
    }

    public void loadOrder(String orderId) {
        run(CMD_ORDER, "order_id", orderId);
    }

    /**
     * The goods of the user's orders from the offset-th on; the callback gets the page
     * (List&lt;SIMPLEGOODS&gt;).
     */
    public void requestGoods(int offset, final DataCallback<List<SIMPLEGOODS>> callback) {
        ApiRequest request = new ApiRequest(CMD_ORDER_GOODS) {
            @Override
            @SuppressWarnings("unchecked")
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) {
                List<SIMPLEGOODS> goods = new ArrayList<>();
                JSONArray array = dataArray();
                for (int i = 0; array != null && i < array.length(); i++) {
                    goods.add(new SIMPLEGOODS(array.optJSONObject(i)));
                }
                callback.onSuccess(goods);
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
                callback.onFailure();
            }
        };
        request.query("offset", offset);
        request.query("size", PAGE_SIZE);
        execute(request);
    }

    public void modifyOrderInfo(String orderId, String name, String idCard) {
        run(CMD_MODIFY_ORDER_INFO, "order_id", orderId, "consignee", name, "id_card", idCard);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (CMD_ORDER.equals(request.cmd)) {
            ORDER loaded = new ORDER();
            loaded.fromJson(request.dataObject());
            order = orderInfo = loaded;
        }
    }
}
