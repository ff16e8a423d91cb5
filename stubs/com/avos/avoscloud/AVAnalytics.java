// Stand-in for the LeanCloud SDK's AVAnalytics: keeps the channel, events and page views it is given; nothing is sent anywhere.
package com.avos.avoscloud;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Records what the app reports, as lines like "event:name", "event:name{k=v}",
 * "start:page" and "end:page" ({@link #getRecords}).
 */
public final class AVAnalytics {

    private static String sAppChannel;
    private static boolean sCrashReportEnabled;
    private static final List<String> sRecords = new ArrayList<String>();

    private AVAnalytics() {
    }

    public static synchronized void setAppChannel(String channel) {
        sAppChannel = channel;
    }

    public static synchronized void enableCrashReport(Context context, boolean enabled) {
        sCrashReportEnabled = enabled;
    }

    public static synchronized void onEvent(Context context, String eventId) {
        sRecords.add("event:" + eventId);
    }

    public static synchronized void onEvent(Context context, String eventId, Map<String, String> params) {
        sRecords.add("event:" + eventId + params);
    }

    public static synchronized void onFragmentStart(String pageName) {
        sRecords.add("start:" + pageName);
    }

    public static synchronized void onFragmentEnd(String pageName) {
        sRecords.add("end:" + pageName);
    }

    public static synchronized String getAppChannel() {
        return sAppChannel;
    }

    public static synchronized boolean isCrashReportEnabled() {
        return sCrashReportEnabled;
    }

    /** What was reported so far, oldest first. */
    public static synchronized List<String> getRecords() {
        return Collections.unmodifiableList(new ArrayList<String>(sRecords));
    }
}
