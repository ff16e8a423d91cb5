/*
 * Sends screen-view and event tracking to AVAnalytics through one lazily created shared instance.
 * setContext must be called before any logging, because it initialises the analytics library and
 * supplies the context that event calls pass along. Only one screen is tracked at a time: starting
 * a new screen first ends the one recorded in mCurrentScreen.
 */
package com.brirora.android.utils;

import android.content.Context;
import android.util.Log;

import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVOSCloud;

import java.util.Map;

public class WSTracker {

    private static WSTracker sharedInstance;
    private Context mContext;
    /**
     * Name of the screen last started and not yet ended, or null.
     */
    private String mCurrentScreen;

    public static WSTracker getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new WSTracker();
        }
        return sharedInstance;
    }

    /**
     * Resets the tracked screen, so a screen started before this call will not be ended by the
     * next start.
     */
    public void setContext(Context c) {
        mContext = c;
        mCurrentScreen = null;
        Log.i("BRIRORA", "BuildConfig.DEBUG : false");
        AVAnalytics.setAppChannel("wandoujia");
        AVOSCloud.initialize(mContext, "YOUR_AVOS_APP_ID", "YOUR_AVOS_APP_KEY");
        AVAnalytics.enableCrashReport(mContext, true);
    }

    public void logEvent(String name) {
        consoleLog("logEvent : " + name);
        AVAnalytics.onEvent(mContext, name);
    }

    /**
     * params must be non-null, since its toString is called for the log line.
     */
    public void logEvent(String name, Map<String, String> params) {
        consoleLog("logEvent : " + name + "/" + params.toString());
        AVAnalytics.onEvent(mContext, name, params);
    }

    public void logAppView(String name, String state) {
        // The comparison ignores case, so "START" counts as a start. Any other state is treated as
        // an end.
        if ("start".equals(state.toLowerCase())) {
            // For example, start "A" and then start "B" ends "A" before starting "B".
            if (mCurrentScreen != null) {
                consoleLog("logAppView : " + mCurrentScreen + "/end");
                AVAnalytics.onFragmentEnd(mCurrentScreen);
            }
            mCurrentScreen = name;
            consoleLog("logAppView : " + name + "/start");
            AVAnalytics.onFragmentStart(name);
        } else {
            // Ends the named screen and clears the current one, even when the name differs from
            // mCurrentScreen.
            mCurrentScreen = null;
            consoleLog("logAppView : " + name + "/end");
            AVAnalytics.onFragmentEnd(name);
        }
    }


    /**
     * Receives the log line each tracking method builds. The body is empty, so nothing is written.
     */
    private void consoleLog(String message) {
    }
}
