package com.zalmetra.mobileshop.activity;

import android.view.View;
import android.widget.AdapterView;

import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

/**
 * Row click on the failure screen. It changes the selection and redraws the list.
 */
final class PayResultActivity$4 implements AdapterView.OnItemClickListener {
    private PayResultActivity activity;

    PayResultActivity$4(PayResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection is matched by type, not by object, so the last adapter entry sharing the
        // clicked type becomes selected. If nothing is selected yet, the first entry is taken.
        PAYMENT payment = activity.payments.get(position);
        for (PAYMENT p : activity.adapter.getData()) {
            if (activity.selectedPayment == null || p.type.equals(payment.type)) {
                activity.selectedPayment = p;
                activity.adapter.notifyDataSetChanged();
            }
        }
    }
}
