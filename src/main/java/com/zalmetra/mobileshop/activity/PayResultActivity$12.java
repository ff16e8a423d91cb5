package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Back or finish button on the plain success view: closes the screen.
 */
final class PayResultActivity$12 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$12(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
