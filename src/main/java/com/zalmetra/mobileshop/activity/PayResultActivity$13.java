package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Finish button on the plain success view: closes the screen.
 */
final class PayResultActivity$13 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$13(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
