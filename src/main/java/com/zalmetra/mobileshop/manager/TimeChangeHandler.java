package com.zalmetra.mobileshop.manager;

import android.content.Context;

import com.zalmetra.mobileshop.AppConfig2;

/**
 * Handles a change of the device clock: the app config (splash ad, notices, pop-up image) is
 * timed by the server, so it is asked for again.
 */
public class TimeChangeHandler {

    private final Context context;

    public TimeChangeHandler(Context context) {
        this.context = context;
    }

    public void onTimeChanged() {
        AppConfig2.getInstance().load(context);
    }
}
