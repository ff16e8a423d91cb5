/*
 * Hosts a CheckOutFragment2 in a single container and tells it what to check out. That is either a
 * list of cart ids (check_type 2, the default) or one goods id with a buy count (any other type;
 * startForGoods uses 1). When the activity is recreated, the fragment the FragmentManager restored
 * is reused instead of adding a second one. Activity results are forwarded to that fragment.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.CheckOutFragment2;

import java.util.ArrayList;

public class CheckOutActivity extends BaseActivity {
    private CheckOutFragment2 checkOutFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.common_fragment_activity);

        // The container can only already hold a fragment after a state restore. On a fresh start
        // savedInstanceState is null and the lookup is skipped.
        Fragment restored = savedInstanceState == null ? null
                : this.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        if (restored instanceof CheckOutFragment2) {
            this.checkOutFragment = (CheckOutFragment2) restored;
            // Returning here avoids stacking a duplicate fragment. The restored fragment keeps the
            // arguments it was created with.
            return;
        }

        this.checkOutFragment = new CheckOutFragment2();

        // A missing check_type falls back to 2, so an intent with no extras is treated as a cart
        // checkout with null cart_ids.
        int checkType = getIntent().getIntExtra("check_type", 2);
        Bundle bundle = new Bundle();
        bundle.putInt("check_type", checkType);
        if (checkType == 2) {
            ArrayList<String> cartIds = getIntent().getStringArrayListExtra("cart_ids");
            bundle.putStringArrayList("cart_ids", cartIds);
        } else {
            String goodsId = getIntent().getStringExtra("goods_id");
            // buy_count defaults to 1 when the extra is absent.
            int buyCount = getIntent().getIntExtra("buy_count", 1);
            bundle.putString("goods_id", goodsId);
            bundle.putInt("buy_count", buyCount);
        }
        this.checkOutFragment.setArguments(bundle);
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.fragment_container, this.checkOutFragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (this.checkOutFragment != null) {
            // Results reach the activity that started the request, so they are handed on to the
            // fragment explicitly.
            this.checkOutFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    private static void startForGoods(Activity activity, int requestCode, String goodsId, int buyCount) {
        Intent intent = new Intent(activity, CheckOutActivity.class);
        intent.putExtra("goods_id", goodsId);
        intent.putExtra("buy_count", buyCount);
        intent.putExtra("check_type", 1);
        activity.startActivityForResult(intent, requestCode);
    }

    private static void startForCartIds(Fragment fragment, int requestCode, ArrayList<String> id_list) {
        Intent intent = new Intent(fragment.getActivity(), CheckOutActivity.class);
        intent.putExtra("cart_ids", id_list);
        intent.putExtra("check_type", 2);
        fragment.startActivityForResult(intent, requestCode);
    }
}
