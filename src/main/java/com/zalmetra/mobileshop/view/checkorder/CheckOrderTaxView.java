/*
 * Renders the tax row of the checkout summary: bindLayout inflates the row layout and caches its
 * price and tag text views, and bindData later fills them from the order's price info. The tag is
 * shown only when a tax tag string is present, and a waived tax is drawn in a lighter gray with a
 * strike-through. Because showsIndicator returns false, CheckOrderView ignores taps on this row.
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

public class CheckOrderTaxView extends CheckOrderItemView implements View.OnClickListener {

    private TextView priceView;
    private TextView tagView;

    public CheckOrderTaxView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckOrderTaxView(Context context) {
        super(context);
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Must run before bindData: priceView and tagView stay null until these lookups find them
     * inside the inflated row.
     */
    @Override
    public final void bindLayout(RelativeLayout layout) {
        inflate(getContext(), R.layout.check_order_item_tax, layout);
        priceView = (TextView) findViewById(R.id.check_order_tax_price);
        tagView = (TextView) findViewById(R.id.check_order_tax_tag);
    }

    @Override
    public final boolean showsIndicator() {
        return false;
    }

    /**
     * Only activeData is read, and it and its priceInfo must be non-null; the other parameters
     * belong to the shared row signature and go unused here.
     */
    @Override
    public final void bindData(CheckOrderData activeData, ADDRESS address, BONUS coupon, PAYMENT payment, CouponSecret couponSecret) {
        // TextUtils.isEmpty treats null and "" alike, so either one hides the tag, and GONE also
        // frees the space it would take.
        if (TextUtils.isEmpty(activeData.priceInfo.taxTag)) {
            tagView.setVisibility(GONE);
        } else {
            tagView.setVisibility(VISIBLE);
            tagView.setText(activeData.priceInfo.taxTag);
        }
        if (activeData.priceInfo.taxWaived) {
            priceView.setTextColor(getResources().getColor(R.color.TextColorGrayLight));
            priceView.getPaint().setAntiAlias(true);//抗锯齿
            priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        } else {
            // Resetting the flags clears a strike-through left by an earlier bind of a waived tax,
            // since the same view can be bound again with new data.
            priceView.getPaint().setFlags(Paint.ANTI_ALIAS_FLAG);
            priceView.setTextColor(getResources().getColor(R.color.TextColorGrayDark));
        }
        priceView.setText(PriceFormatter.format(activeData.priceInfo.tax));
    }
}
