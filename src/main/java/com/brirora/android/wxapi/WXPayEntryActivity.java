package com.brirora.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.pingplusplus.android.PaymentActivity;
import com.pingplusplus.android.Pingpp;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.protocol.entity.ORDER_PAY_WX;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import java.util.ArrayList;

/**
 * Payment entry with two callers.
 * <ul>
 * <li>The web shell (PaymentUtils) starts it for a result with a Ping++ charge in the extra
 * PaymentActivity.EXTRA_CHARGE: the charge goes on to Ping++ and Ping++'s result ("pay_result",
 * "error_msg", "extra_msg") comes back as this activity's result.</li>
 * <li>The native shop pays an order with WeChat through {@link #startPay} / {@link #pay}; WeChat
 * answers by starting this activity, and the answer opens the payment result screen (paid, or
 * not paid with the order's payment methods to try again).</li>
 * </ul>
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String LOG_TAG = WXPayEntryActivity.class.getName();
    private static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";

    // the order being paid with WeChat, for the result screen
    private static String sOrderId;
    private static String sMoney;
    private static ArrayList<PAYMENT> sPayments;

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String charge = getIntent().getStringExtra(PaymentActivity.EXTRA_CHARGE);
        if (charge != null) {
            Pingpp.createPayment(this, charge);
            return;
        }
        api = WXAPIFactory.createWXAPI(this, WECHAT_APP_ID);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Pingpp.REQUEST_CODE_PAYMENT) {
            setResult(resultCode, data);
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /** errCode 0 is paid; -2 (cancelled) and any error leave the order unpaid. */
    @Override
    public void onResp(BaseResp resp) {
        Log.i(LOG_TAG, String.format("onResp : %d, %d, %s", resp.getType(), resp.errCode, resp.errStr));
        if (resp.getType() == 5 && sOrderId != null) {
            if (resp.errCode == 0) {
                PayResultActivity.launchSuccess(this, sOrderId);
            } else {
                PayResultActivity.launchFailure(this, sOrderId, sMoney, sPayments);
            }
            sOrderId = null;
        }
        finish();
    }

    /** Pays again from the result screen; when WeChat cannot be asked, the failure screen shows again. */
    public static void pay(Activity activity, ORDER_PAY_WX info, String orderId, String money,
            ArrayList<PAYMENT> payments) {
        if (!startPay(activity, info, orderId, money, payments)) {
            PayResultActivity.launchFailure(activity, orderId, money, payments);
        }
    }

    /**
     * Sends the prepaid order to WeChat; false when WeChat is not installed or does not take the
     * request. The answer comes to onResp.
     */
    public static boolean startPay(Activity activity, ORDER_PAY_WX info, String orderId, String money,
            ArrayList<PAYMENT> payments) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(activity, info.appId);
        wxApi.registerApp(info.appId);
        if (!wxApi.isWXAppInstalled()) {
            return false;
        }
        PayReq req = new PayReq();
        req.appId = info.appId;
        req.partnerId = info.partnerId;
        req.prepayId = info.prepayId;
        req.nonceStr = info.nonceStr;
        req.timeStamp = info.timeStamp;
        req.packageValue = info.packageValue;
        req.sign = info.sign;
        req.extData = orderId;
        sOrderId = orderId;
        sMoney = money;
        sPayments = payments;
        return wxApi.sendReq(req);
    }
}
