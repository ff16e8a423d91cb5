package com.zalmetra.mobileshop.activity;

import android.view.View;

/**
 * Retry button: pays the order again with the selected method's type.
 */
final class PayResultActivity$5 implements View.OnClickListener {
    private PayResultActivity activity;

    PayResultActivity$5(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // selectedPayment is set whenever the failure list is shown, so its type is available
        // here.
        activity.payService.pay(activity.orderId, activity.selectedPayment.type);
    }
}
