/*
 * Check-order row with a switch for paying with integral points. bindData shows the order's
 * integral tips only when they are non-empty, and enables the switch only when availableIntegral
 * is above zero. isChecked and setOnCheckChangeListener expose the switch through the base class,
 * whose defaults report unchecked and ignore listeners.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

public class CheckOrderIntegralView extends CheckOrderItemView {
    private TextView tipsView;
    private SwitchButton switchButton;

    public CheckOrderIntegralView(Context context) {
        super(context);
    }

    public CheckOrderIntegralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindData(CheckOrderData checkout, ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponNumber) {
        String str = checkout.orderInfo.integralTips;
        if (!TextUtils.isEmpty(str)) {
            tipsView.setVisibility(View.VISIBLE);
            tipsView.setText(str);
        } else {
            // Hidden tips still receive the text, so the view's content always matches the latest
            // data.
            tipsView.setVisibility(View.GONE);
            tipsView.setText(str);
        }
        // A zero or negative availableIntegral disables the switch. Its checked state is not
        // changed here.
        if (checkout.orderInfo.availableIntegral > 0) {
            switchButton.setEnabled(true);
        } else {
            switchButton.setEnabled(false);
        }
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public final void bindLayout(RelativeLayout rl) {
        inflate(getContext(), R.layout.check_order_item_integral, rl);
        tipsView = (TextView) findViewById(R.id.check_order_integral_tips);
        switchButton = (SwitchButton) findViewById(R.id.check_order_switch);
    }

    @Override
    public final boolean showsIndicator() {
        // No arrow for this row, so the base constructor hides the indicator if the layout has
        // one.
        return false;
    }

    @Override
    public final boolean isChecked() {
        // Overrides the base default of false with the switch's real state.
        return switchButton.isChecked();
    }

    @Override
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        switchButton.setOnCheckedChangeListener(checkedChangeListener);
    }
}
