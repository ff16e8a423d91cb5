/*
 * Check-order row for the delivery address. bindData shows a new-address prompt when the address
 * is null or has an empty id. Otherwise it shows the consignee name, phone and full address,
 * masking the middle of long names. bindLayout runs from the base constructor and inflates this
 * row's content into the group layout.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

public class CheckOrderAddressView extends CheckOrderItemView {
    private ViewGroup newAddressLayout;
    private ViewGroup addressInfoLayout;
    private TextView detailView;
    private TextView phoneView;
    private TextView nameView;

    public CheckOrderAddressView(Context context) {
        super(context);
    }

    public CheckOrderAddressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindData(CheckOrderData checkout, ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponNumber) {
        String str = null;
        if (address != null) {
            str = address.id;
        }
        // A null address and an address with an empty id both show the new-address layout.
        if (TextUtils.isEmpty(str)) {
            newAddressLayout.setVisibility(View.VISIBLE);
            addressInfoLayout.setVisibility(View.GONE);
        } else {
            newAddressLayout.setVisibility(View.GONE);
            addressInfoLayout.setVisibility(View.VISIBLE);
            String buyerName = address.consignee;
            // Long names keep only their first and last four characters
            if (buyerName.length() > 8) {
                // For the ten-character name ABCDEFGHIJ this yields ABCD****GHIJ. A nine-character
                // name hides only its middle character, and names of eight or fewer characters are
                // shown unchanged.
                buyerName = buyerName.substring(0, 4) + "****" + buyerName.substring(buyerName.length() - 4);
            }
            nameView.setText(buyerName);
            phoneView.setText(address.phone);
            detailView.setText(address.getFullAddress());
        }
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public final void bindLayout(RelativeLayout rl) {
        inflate(getContext(), R.layout.check_order_item_address, rl);
        // findViewById finds these children because they were inflated into rl, which sits inside
        // this view.
        newAddressLayout = (ViewGroup) findViewById(R.id.check_order_address_new);
        addressInfoLayout = (ViewGroup) findViewById(R.id.check_order_address_cell_info_layout);
        detailView = (TextView) findViewById(R.id.check_order_address_detail);
        nameView = (TextView) findViewById(R.id.check_order_address_name);
        phoneView = (TextView) findViewById(R.id.check_order_address_phone);
    }

    @Override
    public final boolean showsIndicator() {
        // Makes the base constructor show a down arrow for this row.
        return true;
    }
}
