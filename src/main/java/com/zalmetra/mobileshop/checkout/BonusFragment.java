/*
 * One checkout section that lists the coupons in checkOrderInfo.bonusList, using a BonusAdapter in
 * selection mode. A coupon is chosen by tapping a usable row, cleared with the "none" button, or
 * replaced by a result from SelectBonusActivity, which returns either a coupon or a secret code.
 * The inherited bonus and couponSecret fields are updated so that each of these paths leaves at
 * most one of them set. Every path tells the listener and collapses the section.
 */
package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.SelectBonusActivity;
import com.zalmetra.mobileshop.adapter.BonusAdapter;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;

/**
 * The checkout page under the coupon row: the user's coupons (those that fit the order can be
 * chosen), "no coupon", and the coupon screen for a coupon code (SelectBonusActivity, request
 * 40).
 */
public class BonusFragment extends CheckOutFragment implements AdapterView.OnItemClickListener {

    private static final int REQUEST_SELECT_BONUS = 40;
    /** SelectBonusActivity's result types */
    private static final int RESULT_TYPE_SECRET = 1;
    private static final int RESULT_TYPE_BONUS = 2;

    private ListView listView;
    private BonusAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.checkout_bonus_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.list);
        listView.setOnItemClickListener(this);
        view.findViewById(R.id.checkout_bonus_none).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(null);
            }
        });
        view.findViewById(R.id.checkout_bonus_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The coupon screen receives the current coupon list (null before the order info
                // arrives), the goods, the count, the cart ids and the current secret code; it
                // answers in onActivityResult.
                SelectBonusActivity.launchFromFragment(BonusFragment.this,
                        checkOrderInfo == null ? null : checkOrderInfo.bonusList, goodsId, buyCount, cartIds, couponSecret);
            }
        });
        return view;
    }

    @Override
    protected int getTitle() {
        return R.string.checkout_bonus_title;
    }

    @Override
    protected void showData() {
        if (checkOrderInfo == null || listView == null) {
            return;
        }
        // A new adapter is built on each call, with the current bonus's id marked, or nothing
        // marked when there is no bonus.
        adapter = new BonusAdapter(getActivity(), checkOrderInfo.bonusList);
        adapter.enableSelection();
        adapter.setSelection(bonus == null ? null : bonus.bonusId);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        BONUS chosen = adapter.getItem(position);
        // Tapping a coupon that is not usable does nothing.
        if (chosen.usable) {
            choose(chosen);
        }
    }

    /**
     * A null argument means "no coupon": the adapter's mark is cleared and the listener receives
     * null. Any secret code is dropped either way.
     */
    private void choose(BONUS chosen) {
        bonus = chosen;
        couponSecret = null;
        if (adapter != null) {
            adapter.setSelection(chosen == null ? null : chosen.bonusId);
        }
        if (listener != null) {
            listener.onBonusSelected(chosen);
        }
        collapse();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for other requests, cancelled results and results without data are ignored.
        if (requestCode != REQUEST_SELECT_BONUS || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // The type defaults to 0 when the extra is absent; 0 matches neither branch, so nothing
        // changes.
        int type = data.getIntExtra("type", 0);
        if (type == RESULT_TYPE_BONUS) {
            choose((BONUS) data.getParcelableExtra("bonus"));
        } else if (type == RESULT_TYPE_SECRET) {
            CouponSecret secret = data.getParcelableExtra("secret_code");
            // A secret code replaces any chosen coupon, so the list loses its mark.
            bonus = null;
            couponSecret = secret;
            if (adapter != null) {
                adapter.clearSelection();
            }
            if (listener != null) {
                listener.onCouponSecretSelected(secret);
            }
            collapse();
        }
    }
}
