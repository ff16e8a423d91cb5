/*
 * Starts a payment through PaymentUtils with this object as its finish listener, and passes
 * activity results on to it. On either outcome the page in main_web_view gets a ws.trigger call,
 * and success also shows a dialog. postPaymentRequest has to run before a failure arrives, because
 * onFailure names the payment by the id saved there.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.brirora.android.R;

/**
 * Pays a charge the page hands over (route event/pay) and tells the page the outcome:
 * "javascript:ws.trigger('ws.pay-success','<paymentId>')" or "...('ws.pay-failed',...)". The
 * hand-off itself is PaymentUtils'.
 */
public class PingppUtils implements PaymentUtils.PaymentFinishListener {

    private Activity mActivity;
    private PaymentUtils mPaymentUtils;
    /**
     * Saved by postPaymentRequest because onFailure receives no id. A later request overwrites it.
     */
    private String mPaymentId;

    public PingppUtils(Activity activity) {
        mActivity = activity;
        mPaymentUtils = new PaymentUtils(activity);
    }

    public void postPaymentRequest(String charge, String paymentId) {
        mPaymentId = paymentId;
        mPaymentUtils.postPaymentRequest(charge, paymentId, this);
    }

    public void parseActivityResult(int requestCode, int resultCode, Intent data) {
        mPaymentUtils.parseActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(String paymentId) {
        // The dialog is skipped while the activity is finishing. The page event below is still
        // sent in that case.
        if (!mActivity.isFinishing()) {
            new AlertDialog.Builder(mActivity)
                    .setTitle(mActivity.getString(R.string.pingpp_pay_success_title))
                    .setMessage(mActivity.getString(R.string.pingpp_pay_success))
                    .setPositiveButton(mActivity.getString(R.string.xiaotao_alert_ok), null)
                    .show();
        }
        triggerPageEvent("pay-success", paymentId);
    }

    @Override
    public void onFailure(int statusCode, String message) {
        MessageCenter.showMessage(0, message);
        // Uses the id saved at postPaymentRequest. If none was saved it is null, and
        // triggerPageEvent turns that into an empty argument.
        triggerPageEvent("pay-failed", mPaymentId);
    }

    /**
     * Single quotes are stripped so the id cannot end the JavaScript string early. For example, id
     * ab'c and event pay-success give javascript:ws.trigger('ws.pay-success','abc').
     */
    private void triggerPageEvent(String event, String paymentId) {
        View view = mActivity.findViewById(R.id.main_web_view);
        // If no WebView has that id, nothing is sent to the page.
        if (view instanceof WebView) {
            ((WebView) view).loadUrl(String.format("javascript:ws.trigger('ws.%s','%s')", event,
                    paymentId == null ? "" : paymentId.replace("'", "")));
        }
    }
}
