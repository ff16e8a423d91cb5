// Stand-in for the Alipay SDK's PayTask: every payment ends unpaid, "user cancelled" (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

/**
 * {@link #pay} keeps the order string ({@link #getLastPayInfo}) and answers in Alipay's result
 * format, {@code resultStatus={6001};memo={...};result={}}, unless a test has set the next answer
 * with {@link #setNextResult}.
 */
public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户中途取消};result={}";

    private static String sNextResult;
    private static String sLastPayInfo;

    private final Activity mActivity;

    public PayTask(Activity activity) {
        mActivity = activity;
    }

    /** Pays the order; the real SDK blocks, so callers run it off the main thread. */
    public String pay(String payInfo, boolean isShowPayLoading) {
        synchronized (PayTask.class) {
            sLastPayInfo = payInfo;
            String result = sNextResult != null ? sNextResult : CANCELLED;
            sNextResult = null;
            return result;
        }
    }

    /** For tests: the answer to the next payment, e.g. "resultStatus={9000};memo={};result={...}"; used once. */
    public static synchronized void setNextResult(String result) {
        sNextResult = result;
    }

    /** For tests: the order string of the last payment, or null. */
    public static synchronized String getLastPayInfo() {
        return sLastPayInfo;
    }
}
