package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Back button while waiting: closes the screen.
 */
final class PayResultActivity$7 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$7(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
