package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.view.View;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.ORDER_PAY_WX;
import com.zalmetra.mobileshop.protocol.entity.OrderAlipayInfo;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the pay centre (Pay.payCenter) how to pay an order. The answer, in {@link #payInfo} (also
 * read as {@link #result}), is an {@link OrderAlipayInfo} for Alipay (pay id "1") or an
 * {@link ORDER_PAY_WX} for WeChat pay (pay id "2"); its pay SDK then takes the order.
 */
public class PayManager extends BasePresenter {

    public static final String CMD_PAY_CENTER = "Pay.payCenter";

    public static final String PAY_ALIPAY = "1";
    public static final String PAY_WEIXIN = "2";

    public PAYMENT payInfo;
    public PAYMENT result;

    private View progressView;

    public PayManager(Context context) {
        super(context);
    }

    public static String getApi(String url) {
        return getApiName(url);
    }

    /**
     * A view shown while the pay centre is asked.
     */
    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    /**
     * Pays the order with the payment method payType ("1", "2"); null pays with the method chosen
     * when the order was placed.
     */
    public void requestPay(String orderId, String payType) {
        ApiRequest request = new ApiRequest(CMD_PAY_CENTER);
        request.param("order_id", orderId);
        request.param("pay_id", payType);
        if (progressView != null) {
            request.progress(progressView);
        }
        execute(request);
    }

    public void pay(String orderId, String payType) {
        requestPay(orderId, payType);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        PAYMENT info = null;
        if (data != null) {
            String payId = data.optString("pay_id");
            if (PAY_ALIPAY.equals(payId)) {
                info = new OrderAlipayInfo();
            } else if (PAY_WEIXIN.equals(payId)) {
                info = new ORDER_PAY_WX();
            }
            if (info != null) {
                info.fromJson(data);
            }
        }
        payInfo = result = info;
    }
}
