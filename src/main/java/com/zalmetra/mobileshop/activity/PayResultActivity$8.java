package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Back button on the share view: closes the screen.
 */
final class PayResultActivity$8 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$8(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
