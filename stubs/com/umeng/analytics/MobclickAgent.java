// Stand-in for Umeng analytics' MobclickAgent: records the page and session calls it is given, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps every call as a line such as "pageStart:Search" or "resume:MainActivity"; nothing leaves
 * the device.
 */
public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private MobclickAgent() {
    }

    public static void onResume(Context context) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onResume(Context context, String appKey, String channel) {
        events.add("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        events.add("pause:" + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        events.add("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        events.add("pageEnd:" + page);
    }

    /** The calls recorded so far, oldest first (for tests). */
    public static List<String> getRecordedEvents() {
        synchronized (events) {
            return new ArrayList<String>(events);
        }
    }

    /** Forgets the recorded calls (for tests). */
    public static void clearRecordedEvents() {
        events.clear();
    }
}
