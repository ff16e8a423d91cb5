/*
 * Check-order row for shipping, showing the formatted fee, an optional tag and the parcel weight.
 * When orderInfo.freeShipping is set, bindData strikes the fee through in light grey; otherwise it
 * draws the fee plainly in dark grey. Weight is shown in grams below 1000 and in kilograms from
 * 1000 up, inside the checkout_shipping_weight string.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.PriceFormatter;

public class CheckOrderShippingView extends CheckOrderItemView implements View.OnClickListener {
    private TextView priceView;
    private TextView tagView;
    private TextView weightView;

    public CheckOrderShippingView(Context context) {
        super(context);
    }

    public CheckOrderShippingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindData(CheckOrderData checkout,
                               ADDRESS address, BONUS selectedBonus, PAYMENT payment, CouponSecret couponNumber) {
        priceView.setText(PriceFormatter.format(checkout.orderInfo.shippingFee));
        String str = checkout.orderInfo.shippingTag;
        // Hidden tags still receive the text, so the view matches the latest data.
        if (!TextUtils.isEmpty(str)) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(str);
        } else {
            tagView.setVisibility(GONE);
            tagView.setText(str);
        }
        if (checkout.orderInfo.freeShipping) {
            priceView.setTextColor(getResources().getColor(R.color.TextColorGrayLight));
            priceView.getPaint().setAntiAlias(true);
            // setFlags replaces the whole flag set, so this call both keeps anti-aliasing and adds
            // strike-through.
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            priceView.setTextColor(getResources().getColor(R.color.TextColorGrayDark));
            priceView.getPaint().setAntiAlias(true);
            // Resetting to anti-aliasing alone clears any strike-through left by an earlier
            // free-shipping bind.
            priceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
        }
        int weight = checkout.orderInfo.weight;
        String weightValue;
        // 1500 gives "1.5kg", 1000 gives "1.0kg" and 999 gives "999g".
        if (weight >= 1000) {
            weightValue = String.valueOf(weight / 1000.0f) + "kg";
        } else {
            weightValue = weight + "g";
        }
        weightView.setText(getResources().getString(R.string.checkout_shipping_weight, weightValue));
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public final void bindLayout(RelativeLayout rl) {
        inflate(getContext(), R.layout.check_order_item_shipping, rl);
        priceView = (TextView) findViewById(R.id.check_order_shipping_price);
        weightView = (TextView) findViewById(R.id.check_order_shipping_weight);
        tagView = (TextView) findViewById(R.id.check_order_shipping_tag);
    }

    @Override
    public final boolean showsIndicator() {
        // No arrow for this row, so the base constructor hides the indicator if the layout has
        // one.
        return false;
    }

    @Override
    public void onClick(View v) {

    }
}
