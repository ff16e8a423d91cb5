package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Back button on the failure view: closes the screen.
 */
final class PayResultActivity$3 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$3(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
