/*
 * Lets the user pick one payment method from the list passed in the "payment" extra and returns it
 * to the caller. A missing or empty list shows a toast and closes the screen at once. Otherwise a
 * row tap marks every item of the tapped type as selected and clears the rest. It then puts the
 * tapped PAYMENT in the result intent under "payment" with RESULT_OK and finishes.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PaymentAdapter;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;

public class PaymentActivity extends BaseActivity {

    ArrayList<PAYMENT> payments = new ArrayList<>();

    PaymentAdapter adapter;
    private ListView listView;

    private static void launchForResult(Activity activity, int requestCode, ArrayList<PAYMENT> payments) {
        Intent intent = new Intent(activity, PaymentActivity.class);
        intent.putExtra("payment", payments);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The result comes back to the given fragment under requestCode, so the fragment, not its
     * activity, must handle it.
     */
    public static void launchFromFragment(Fragment fragment, int requestCode, ArrayList<PAYMENT> payments) {
        Intent intent = new Intent(fragment.getActivity(), PaymentActivity.class);
        intent.putExtra("payment", payments);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.payment);

        // Replaces the initial empty list. Null or empty means there is nothing to choose, and the
        // screen closes without a result.
        payments = getIntent().getParcelableArrayListExtra("payment");
        if (payments == null || payments.size() == 0) {
            ToastUtils.show(PaymentActivity.this, getResources().getString(R.string.balance_no_mode_of_payment));
            finish();
        } else {
            setupList();
        }
    }

    private void setupList() {
        ((TextView) findViewById(R.id.top_view_text)).setText(getResources().getString(R.string.balance_pay));
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(new BackClickListener(this));
        listView = (ListView) findViewById(R.id.payment_list);
        adapter = new PaymentAdapter(this, payments);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new PaymentItemClickListener(this));
    }

    static final class BackClickListener implements View.OnClickListener {
        private PaymentActivity activity;

        BackClickListener(PaymentActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(View v) {
            activity.finish();
        }
    }

    static final class PaymentItemClickListener implements AdapterView.OnItemClickListener {
        private PaymentActivity activity;

        PaymentItemClickListener(PaymentActivity activity) {
            this.activity = activity;
        }

        /**
         * Items are matched by type rather than by position, so every entry sharing the tapped
         * type is flagged. The returned object is the tapped entry from payments, already flagged
         * if the adapter holds the same objects.
         */
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PAYMENT payment = activity.payments.get(position);
            for (PAYMENT p : activity.adapter.getData()) {
                if (p.type.equals(payment.type)) {
                    p.selected = true;
                } else {
                    p.selected = false;
                }
            }
            Intent intent = new Intent();
            intent.putExtra("payment", payment);
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        }
    }
}
