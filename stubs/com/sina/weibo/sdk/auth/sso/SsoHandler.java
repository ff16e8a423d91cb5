// Stand-in for the Weibo SDK's SsoHandler: a Weibo sign-in that is kept and answered "cancelled" (Weibo is not here).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

/**
 * {@link #authorize} keeps the sign-in's AuthInfo ({@link #getLastAuthInfo}) and answers at once:
 * onCancel(), unless a test has set the next outcome with {@link #setNextResult} or
 * {@link #setNextException}.
 */
public class SsoHandler {

    private static Bundle sNextValues;
    private static WeiboException sNextException;
    private static AuthInfo sLastAuthInfo;

    private final Activity mActivity;
    private final AuthInfo mAuthInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        mActivity = activity;
        mAuthInfo = authInfo;
    }

    public void authorize(WeiboAuthListener listener) {
        Bundle values;
        WeiboException exception;
        synchronized (SsoHandler.class) {
            sLastAuthInfo = mAuthInfo;
            values = sNextValues;
            exception = sNextException;
            sNextValues = null;
            sNextException = null;
        }
        if (listener == null) {
            return;
        }
        if (values != null) {
            listener.onComplete(values);
        } else if (exception != null) {
            listener.onWeiboException(exception);
        } else {
            listener.onCancel();
        }
    }

    /**
     * Results of the Weibo app's screen would arrive here; the answer is given by authorize()
     * already, so nothing is pending.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }

    /** For tests: the next sign-in completes with these values; used once. */
    public static synchronized void setNextResult(Bundle values) {
        sNextValues = values;
        sNextException = null;
    }

    /** For tests: the next sign-in fails with this exception; used once. */
    public static synchronized void setNextException(WeiboException e) {
        sNextException = e;
        sNextValues = null;
    }

    /** For tests: the AuthInfo of the last sign-in, or null. */
    public static synchronized AuthInfo getLastAuthInfo() {
        return sLastAuthInfo;
    }
}
