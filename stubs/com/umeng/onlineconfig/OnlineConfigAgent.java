// Stand-in for Umeng's OnlineConfigAgent: online parameters are never fetched; a parameter reads as its stored value or "".
package com.umeng.onlineconfig;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class OnlineConfigAgent {
    private static final OnlineConfigAgent instance = new OnlineConfigAgent();

    private final Map<String, String> params = new HashMap<String, String>();
    private int updateRequests;

    private OnlineConfigAgent() {
    }

    public static OnlineConfigAgent getInstance() {
        return instance;
    }

    /** Counts the request; there is no server to ask, so the parameters stay as they are. */
    public synchronized void updateOnlineConfig(Context context) {
        updateRequests++;
    }

    /** The value of an online parameter, or "" when none is known. */
    public synchronized String getConfigParams(Context context, String key) {
        String value = params.get(key);
        return value == null ? "" : value;
    }

    /** Sets the value an online parameter reads as (for tests); null removes it. */
    public synchronized void setConfigParam(String key, String value) {
        if (value == null) {
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    /** How often updateOnlineConfig was called (for tests). */
    public synchronized int getUpdateRequestCount() {
        return updateRequests;
    }
}
