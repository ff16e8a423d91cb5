/*
 * Builds the order-check, order-submit and coupon-code requests for both ways of buying, then
 * stores each reply in the field for its command. The cart path sends the cart ids joined by
 * commas, while the buy-at-once path sends goods_id and buy_count. The four order methods then add
 * the same address, bonus, coupon code and points through the five-argument send. Every request
 * ends in the two-argument send, which attaches the progress view set beforehand and executes it.
 * onApiSuccess switches on the command name, with the two check commands sharing one case and the
 * two submit commands another.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Checks and places an order, for the goods of the cart (cart ids) or for one goods bought at
 * once (goods id and count), with the chosen address, coupon (a listed bonus or a coupon code)
 * and points; also checks a coupon code.
 * <ul>
 * <li>Order.check / Order.purchaseConfirmation fill {@link #checkOrderInfo}</li>
 * <li>Order.done / Order.buyNow fill {@link #orderId}</li>
 * <li>Coupon.checkSecret fills {@link #couponSecret}</li>
 * </ul>
 */
public class CouponSecretPresenter extends BasePresenter {

    public static final String CMD_CHECK = "Order.check";
    public static final String CMD_PURCHASE_CONFIRMATION = "Order.purchaseConfirmation";
    public static final String CMD_DONE = "Order.done";
    public static final String CMD_BUY_NOW = "Order.buyNow";
    public static final String CMD_CHECK_SECRET = "Coupon.checkSecret";

    public CheckOrderData checkOrderInfo;
    public String orderId;
    public CouponSecret couponSecret;

    /**
     * Null until setProgressView is called; while it is null, requests run with no progress view.
     */
    private View progressView;

    public CouponSecretPresenter(Context context) {
        super(context);
    }

    /**
     * A view shown while a check (with showLoading), an order or a code check runs.
     */
    public void setProgressView(View progressView) {
        this.progressView = progressView;
    }

    public void loadCheckOrder(ArrayList<String> cartIds, String addressId, String bonusId, String couponCode,
                               int integral, boolean showLoading) {
        ApiRequest request = new ApiRequest(CMD_CHECK);
        request.param("cart_ids", joinIds(cartIds));
        send(request, addressId, bonusId, couponCode, integral, showLoading);
    }

    public void loadCheckOrder(String goodsId, int buyCount, String addressId, String bonusId, String couponCode,
                               int integral, boolean showLoading) {
        ApiRequest request = new ApiRequest(CMD_PURCHASE_CONFIRMATION);
        request.param("goods_id", goodsId);
        request.param("buy_count", buyCount);
        send(request, addressId, bonusId, couponCode, integral, showLoading);
    }

    public void submitOrder(ArrayList<String> cartIds, String addressId, PAYMENT payment, String bonusId,
                            String couponCode, int integral) {
        ApiRequest request = new ApiRequest(CMD_DONE);
        request.param("cart_ids", joinIds(cartIds));
        // A null payment sends pay_id as null rather than reading payment.type.
        request.param("pay_id", payment == null ? null : payment.type);
        // Submitting always asks for the progress view, unlike the check, which leaves that choice
        // to the caller.
        send(request, addressId, bonusId, couponCode, integral, true);
    }

    public void submitOrder(String goodsId, int buyCount, String addressId, PAYMENT payment, String bonusId,
                            String couponCode, int integral) {
        ApiRequest request = new ApiRequest(CMD_BUY_NOW);
        request.param("goods_id", goodsId);
        request.param("buy_count", buyCount);
        request.param("pay_id", payment == null ? null : payment.type);
        send(request, addressId, bonusId, couponCode, integral, true);
    }

    /**
     * Checks a coupon code against the goods of the cart.
     */
    public void checkSecret(String code, ArrayList<String> cartIds) {
        ApiRequest request = new ApiRequest(CMD_CHECK_SECRET);
        request.param("code", code);
        request.param("cart_ids", joinIds(cartIds));
        send(request, true);
    }

    /**
     * Checks a coupon code against one goods bought at once.
     */
    public void checkSecret(String code, String goodsId, int buyCount) {
        ApiRequest request = new ApiRequest(CMD_CHECK_SECRET);
        request.param("code", code);
        request.param("goods_id", goodsId);
        request.param("buy_count", buyCount);
        send(request, true);
    }

    private void send(ApiRequest request, String addressId, String bonusId, String couponCode, int integral,
                      boolean showLoading) {
        // Shared by the check and submit commands so both send the same choices; the values are
        // passed to param as given, null included.
        request.param("address_id", addressId);
        request.param("bonus_id", bonusId);
        request.param("coupon_code", couponCode);
        request.param("integral", integral);
        send(request, showLoading);
    }

    private void send(ApiRequest request, boolean showLoading) {
        // Progress is attached only when it is asked for and a view has been set, so a check with
        // showLoading false runs with no progress view.
        if (showLoading && progressView != null) {
            request.progress(progressView);
        }
        execute(request);
    }

    private static String joinIds(ArrayList<String> ids) {
        // Null ids give a null parameter; otherwise ["3", "5"] becomes "3,5".
        return ids == null ? null : TextUtils.join(",", ids);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        switch (request.cmd) {
            case CMD_CHECK:
            case CMD_PURCHASE_CONFIRMATION:
                // Filled into a local first and stored only once fromJson returns, so an exception
                // leaves the previous checkOrderInfo in place.
                CheckOrderData info = new CheckOrderData();
                info.fromJson(data);
                checkOrderInfo = info;
                break;
            case CMD_DONE:
            case CMD_BUY_NOW:
                // A reply without data sets orderId to null instead of keeping an earlier order's
                // id.
                orderId = data == null ? null : data.optString("order_id");
                break;
            case CMD_CHECK_SECRET:
                // A CouponSecret is stored even when there is no data, with its fields at their
                // defaults; used is true only for the value 1.
                CouponSecret secret = new CouponSecret();
                if (data != null) {
                    secret.secret = data.optString("secret");
                    secret.used = data.optInt("used") == 1;
                    secret.hint = data.optString("hint");
                }
                couponSecret = secret;
                break;
            default:
                break;
        }
    }
}
