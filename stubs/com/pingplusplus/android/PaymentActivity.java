// Stand-in for the Ping++ SDK's PaymentActivity: takes a charge and returns "cancel" (unpaid) to the starting activity.
package com.pingplusplus.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started for a result with the charge JSON in {@link #EXTRA_CHARGE}. It keeps the charge
 * ({@link #getLastCharge}) and finishes with RESULT_OK and the extras "pay_result" ("cancel",
 * or what a test set with {@link #setNextResult}), "error_msg" and "extra_msg".
 */
public class PaymentActivity extends Activity {

    public static final String EXTRA_CHARGE = "com.pingplusplus.android.PaymentActivity.CHARGE";

    private static String sNextResult;
    private static String sLastCharge;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String result;
        synchronized (PaymentActivity.class) {
            sLastCharge = getIntent().getStringExtra(EXTRA_CHARGE);
            result = sNextResult != null ? sNextResult : "cancel";
            sNextResult = null;
        }
        Intent data = new Intent();
        data.putExtra("pay_result", result);
        data.putExtra("error_msg", "cancel".equals(result) ? "user_cancelled" : "");
        data.putExtra("extra_msg", "");
        setResult(RESULT_OK, data);
        finish();
    }

    /** For tests: "pay_result" of the next payment ("success", "fail", "invalid"...); used once. */
    public static synchronized void setNextResult(String payResult) {
        sNextResult = payResult;
    }

    /** For tests: the charge of the last payment, or null. */
    public static synchronized String getLastCharge() {
        return sLastCharge;
    }
}
