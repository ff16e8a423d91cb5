/*
 * Shows the order total row: bindLayout inflates its layout and caches the content text view, and
 * bindData writes the formatted total price into it. The row reports that it shows an expand
 * indicator, so CheckOrderView lets a tap on it expand it.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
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

public class CheckOrderTotalView extends CheckOrderItemView implements View.OnClickListener {
    private TextView contentView;
    private TextView summaryView;

    public CheckOrderTotalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckOrderTotalView(Context context) {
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
     * Must precede bindData, which writes into contentView and would fail while it is still null.
     */
    @Override
    public final void bindLayout(RelativeLayout layout) {
        inflate(getContext(), R.layout.check_order_item_total, layout);
        contentView = (TextView) findViewById(R.id.check_order_total_content);
        findViewById(R.id.check_order_total_summary);
    }

    @Override
    public final boolean showsIndicator() {
        return true;
    }

    /**
     * Reads only data.priceInfo.total; the address, coupon, payment and secret arguments are
     * ignored.
     */
    @Override
    public final void bindData(CheckOrderData data, ADDRESS address, BONUS coupon, PAYMENT payment, CouponSecret couponSecret) {
        contentView.setText(PriceFormatter.format(data.priceInfo.total));
    }
}
