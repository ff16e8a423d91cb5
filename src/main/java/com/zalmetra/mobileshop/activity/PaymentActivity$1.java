package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Back button: closes the picker without setting a result.
 */
final class PaymentActivity$1 implements View.OnClickListener {
    private PaymentActivity activity;

    PaymentActivity$1(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
    }
}
