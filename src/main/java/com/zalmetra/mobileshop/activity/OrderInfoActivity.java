/*
 * Shows one order's details by hosting an OrderDetailFragment that gets the order id from the
 * launching intent. onCreate finishes at once when the id is missing or empty. Otherwise it reuses
 * the fragment the system restored after recreation, or adds a new one. Results of activities
 * started from this screen are passed on to that fragment.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.OrderDetailFragment;

public class OrderInfoActivity extends BaseActivity {
    private static String ORDER_ID_KEY = "order_id";
    private OrderDetailFragment orderDetailFragment;

    public static void start(Activity activity, final String orderId) {
        Intent intent = new Intent(activity, OrderInfoActivity.class);
        if (orderId != null) {
            intent.putExtra("order_id", orderId);
        }
        // Request code 80 is the code OrderListActivity checks in onActivityResult to refresh or
        // switch its tabs.
        activity.startActivityForResult(intent, 80);
    }

    private static void startForResult(Fragment fragment, int requestCode, String orderId) {
        Intent intent = new Intent(fragment.getActivity(), OrderInfoActivity.class);
        if (orderId != null) {
            intent.putExtra("order_id", orderId);
        }
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_activity);
        String orderId = getIntent().getStringExtra("order_id");
        if (TextUtils.isEmpty(orderId)) {
            finish();
            return;
        }
        // After recreation the fragment manager has already re-added the fragment, so adding
        // another would stack two in the container.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof OrderDetailFragment) {
            this.orderDetailFragment = (OrderDetailFragment) restored;
            return;
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        this.orderDetailFragment = new OrderDetailFragment();
        Bundle args = new Bundle();
        args.putString("order_id", orderId);
        this.orderDetailFragment.setArguments(args);
        ft.add(R.id.fragment_container, this.orderDetailFragment);
        ft.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The field stays null when onCreate finished early for a missing id, hence the check
        // before forwarding the result to the fragment.
        super.onActivityResult(requestCode, resultCode, data);
        if (this.orderDetailFragment != null) {
            this.orderDetailFragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
