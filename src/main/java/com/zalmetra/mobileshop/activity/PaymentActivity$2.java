package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

/**
 * Row click: marks the choice and returns it to the caller.
 */
final class PaymentActivity$2 implements AdapterView.OnItemClickListener {
    private PaymentActivity activity;

    PaymentActivity$2(PaymentActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PAYMENT payment = activity.payments.get(position);
        // Every entry sharing the clicked type is marked selected and all others are cleared, so
        // repeated types stay marked together.
        for (PAYMENT p : activity.adapter.getData()) {
            if (p.type.equals(payment.type)) {
                p.selected = true;
            } else {
                p.selected = false;
            }
        }
        Intent intent = new Intent();
        // The clicked entry is returned under the same "payment" key used for the input list.
        intent.putExtra("payment", payment);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }
}
