/*
 * Check-order row showing the chosen payment method's name and icon. When the payment's icon URL
 * is empty, bindData sets a bundled icon chosen by payId. It always sets the payment name.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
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

public class CheckOrderPaymentView extends CheckOrderItemView implements View.OnClickListener {
    private ImageView iconView;
    private TextView nameView;

    public CheckOrderPaymentView(Context context) {
        super(context);
    }

    public CheckOrderPaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindData(CheckOrderData checkout, ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponNumber) {
        // With a non-empty icon URL, this method leaves iconView as it is.
        if (TextUtils.isEmpty(payment.icon.url)) {
            // Only payId "1" and "2" have bundled icons. Any other id leaves the image from the
            // previous bind.
            if ("1".equals(payment.payId)) {
                iconView.setImageResource(R.drawable.ic_pay_alipay);
            } else if ("2".equals(payment.payId)) {
                iconView.setImageResource(R.drawable.ic_pay_weixin);
            }
        }
        nameView.setText(payment.payName);
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public final void bindLayout(RelativeLayout rl) {
        inflate(getContext(), R.layout.check_order_item_payment, rl);
        iconView = (ImageView) findViewById(R.id.check_order_payment_icon);
        nameView = (TextView) findViewById(R.id.check_order_payment_name);
    }

    @Override
    public final boolean showsIndicator() {
        // Makes the base constructor show a down arrow for this row.
        return true;
    }

    @Override
    public void onClick(View v) {
    }

}
