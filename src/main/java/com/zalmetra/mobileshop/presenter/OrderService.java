package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.SHARE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's orders and what can be done with them.
 * <ul>
 * <li>Order.getList: a page of the orders of one type into {@link #orderList}, {@link #hasMore}</li>
 * <li>Order.cancel, Order.confirmReceipt: change an order (no result)</li>
 * <li>Order.getExpress: the tracking of one package into {@link #express}</li>
 * <li>Share.createShareByOrder: the share reward of a paid order into {@link #shareInfo}</li>
 * </ul>
 */
public class OrderService extends BasePresenter {

    public static final String CMD_LIST = "Order.getList";
    public static final String CMD_CANCEL = "Order.cancel";
    public static final String CMD_CONFIRM_RECEIPT = "Order.confirmReceipt";
    public static final String CMD_EXPRESS = "Order.getExpress";
    public static final String CMD_SHARE = "Share.createShareByOrder";

    /** orders of one page */
    public static final int PAGE_SIZE = 10;

    public final ArrayList<ORDER> orderList = new ArrayList<>();
    public boolean hasMore;
    public ExpressInfo express;
    public SHARE shareInfo;

    public OrderService(Context context) {
        super(context);
    }

    public static String getApi(String url) {
        return getApiName(url);
    }

    /**
     * Creates (or gives again) the share of a paid order: a picture and the page it links to.
     */
    public void loadOrder(String orderId) {
        run(CMD_SHARE, "order_id", orderId);
    }

    /**
     * The orders of a type (40 all, 0 to pay, 10 to ship, 20 to receive, 30 to review), from the
     * offset-th on.
     */
    public void loadOrderList(int type, int offset) {
        ApiRequest request = new ApiRequest(CMD_LIST);
        request.query("type", type);
        request.query("offset", offset);
        request.query("size", PAGE_SIZE);
        execute(request);
    }

    public void cancelOrder(String orderId) {
        run(CMD_CANCEL, "order_id", orderId);
    }

    public void confirmReceipt(String orderId) {
        run(CMD_CONFIRM_RECEIPT, "order_id", orderId);
    }

    public void loadExpress(String orderId, String invoiceId) {
        run(CMD_EXPRESS, "order_id", orderId, "invoice_id", invoiceId);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        switch (request.cmd) {
            case CMD_LIST:
                orderList.clear();
                JSONArray array = request.dataArray();
                for (int i = 0; array != null && i < array.length(); i++) {
                    ORDER order = new ORDER();
                    order.fromJson(array.getJSONObject(i));
                    orderList.add(order);
                }
                hasMore = orderList.size() >= PAGE_SIZE;
                break;
            case CMD_EXPRESS:
                express = new ExpressInfo(request.dataObject() == null ? new JSONObject() : request.dataObject());
                break;
            case CMD_SHARE:
                SHARE share = new SHARE();
                share.fromJson(request.dataObject());
                shareInfo = share;
                break;
            default:
                break;
        }
    }

    /**
     * The tracking of one package: the carrier, the waybill number and the steps, newest first.
     */
    public static class ExpressInfo {
        public String shippingName;
        public String invoiceNo;
        public final ArrayList<Step> steps = new ArrayList<>();

        ExpressInfo(JSONObject json) {
            shippingName = json.optString("shipping_name");
            invoiceNo = json.optString("invoice_no");
            JSONArray array = json.optJSONArray("records");
            for (int i = 0; array != null && i < array.length(); i++) {
                JSONObject record = array.optJSONObject(i);
                Step step = new Step();
                step.time = record.optString("time");
                step.context = record.optString("context");
                steps.add(step);
            }
        }
    }

    public static class Step {
        public String time;
        public String context;
    }
}
