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
 * The goods side of the user's orders: one order with its goods (Order.getByOrderId into
 * {@link #order}, also named {@link #orderInfo}; code 4103 = the order is gone), the goods the
 * user has bought (Order.getBoughtGoods) and the consignee's name and ID card number of an order
 * (Order.modifyOrderInfo).
 */
public class GoodsRequester extends BasePresenter {

    public static final String CMD_ORDER = "Order.getByOrderId";
    public static final String CMD_BOUGHT_GOODS = "Order.getBoughtGoods";
    public static final String CMD_MODIFY_INFO = "Order.modifyOrderInfo";
    private static final int PAGE_SIZE = 20;

    public ORDER order;
    public ORDER orderInfo;

    public GoodsRequester(Context context) {
        super(context);
    }

    public void loadOrder(String orderId) {
        run(CMD_ORDER, "order_id", orderId);
    }

    /**
     * A page of the goods the user has bought, from offset on; the callback gets the page.
     */
    public void requestGoods(int offset, final DataCallback<List<SIMPLEGOODS>> callback) {
        ApiRequest request = new ApiRequest(CMD_BOUGHT_GOODS) {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
                List<SIMPLEGOODS> goods = new ArrayList<>();
                JSONArray array = dataArray();
                for (int i = 0; array != null && i < array.length(); i++) {
                    goods.add(new SIMPLEGOODS(array.getJSONObject(i)));
                }
                callback.onSuccess(goods);
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
                callback.onFailure();
            }
        };
        execute(request.query("offset", offset).query("size", PAGE_SIZE));
    }

    public void modifyOrderInfo(String orderId, String name, String idCardNo) {
        run(CMD_MODIFY_INFO, "order_id", orderId, "consignee", name, "id_card", idCardNo);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (CMD_ORDER.equals(request.cmd)) {
            ORDER result = new ORDER();
            result.fromJson(request.dataObject());
            order = orderInfo = result;
        }
    }
}
