/*
 * Logs debug text only while AppConfig.DEBUG is true, with "zalmetra" as the default tag; log, d
 * and debug are the same call under three names, while error logs in every build.
 */
package com.zalmetra.mobileshop.util;

import android.util.Log;

import com.zalmetra.mobileshop.AppConfig;

/**
 * Debug logging; silent unless AppConfig.DEBUG. Errors are always logged.
 */
public class LogUtil {

    private static final String TAG = "zalmetra";

    public static void log(String tag, String msg) {
        if (AppConfig.DEBUG) {
            Log.d(tag, msg);
        }
    }

    public static void log(String msg) {
        log(TAG, msg);
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, Exception e) {
        // String.valueOf turns a null exception message into the text "null", and the exception
        // itself is passed so its stack trace is logged too.
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
