// Stand-in for the LeanCloud SDK's AVOSCloud: keeps the app id and key it is given; nothing is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;

public final class AVOSCloud {

    private static Context sContext;
    private static String sAppId;
    private static String sAppKey;

    private AVOSCloud() {
    }

    public static synchronized void initialize(Context context, String appId, String appKey) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppId = appId;
        sAppKey = appKey;
    }

    /** The context given to initialize(), or null before it. */
    static synchronized Context getContext() {
        return sContext;
    }

    public static synchronized String getAppId() {
        return sAppId;
    }

    public static synchronized String getAppKey() {
        return sAppKey;
    }
}
