// Stand-in for the QQ SDK's Tencent: shares to QQ and Qzone are kept and answered "cancelled" (QQ is not here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

/**
 * Each share keeps its parameters ({@link #getLastParams}) and calls the listener's onCancel(),
 * unless a test has set the next outcome with {@link #setNextResult} or {@link #setNextError}.
 */
public class Tencent {

    private static Object sNextResult;
    private static UiError sNextError;
    private static Bundle sLastParams;

    private final String mAppId;
    private final Context mContext;

    private Tencent(String appId, Context context) {
        mAppId = appId;
        mContext = context;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        answer(params, listener);
    }

    /** For tests: the next share completes with this response; used once. */
    public static synchronized void setNextResult(Object response) {
        sNextResult = response;
        sNextError = null;
    }

    /** For tests: the next share fails with this error; used once. */
    public static synchronized void setNextError(UiError error) {
        sNextError = error;
        sNextResult = null;
    }

    /** For tests: the parameters of the last share, or null. */
    public static synchronized Bundle getLastParams() {
        return sLastParams;
    }

    private static void answer(Bundle params, IUiListener listener) {
        Object result;
        UiError error;
        synchronized (Tencent.class) {
            sLastParams = params;
            result = sNextResult;
            error = sNextError;
            sNextResult = null;
            sNextError = null;
        }
        if (listener == null) {
            return;
        }
        if (result != null) {
            listener.onComplete(result);
        } else if (error != null) {
            listener.onError(error);
        } else {
            listener.onCancel();
        }
    }
}
