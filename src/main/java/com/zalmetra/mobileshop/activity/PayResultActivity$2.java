package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * "Order" button on the plain success view: closes this screen and opens the order list with 10.
 */
final class PayResultActivity$2 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$2(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.finish();
        OrderListActivity.start(activity, 10);
    }
}
