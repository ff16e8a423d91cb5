package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.view.View;

import com.zalmetra.mobileshop.util.ActivityUtils;

/**
 * "Go shopping" button: opens main tab 0 and closes this screen.
 */
final class PayResultActivity$10 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$10(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        ActivityUtils.openMainTab(new Intent(), activity, 0);
        activity.finish();
    }
}
