/*
 * Check-order row summarising the bonus or coupon choice. bindData counts the usable entries in
 * checkout.bonusList, then picks the title text and colour. A selected bonus or coupon shows the
 * order's bonus tips in dark grey. Otherwise non-empty tips show in red, and with no tips the
 * title becomes a message built from the usable count.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.Spanned;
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

import java.util.List;

public class CheckOrderBonusView extends CheckOrderItemView implements View.OnClickListener {
    private TextView titleView;
    private ColorStateList defaultTitleColors;
    private String summary;

    public CheckOrderBonusView(Context context) {
        super(context);
    }

    public CheckOrderBonusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void bindData(CheckOrderData checkout, ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponNumber) {
        List<BONUS> bonusList = checkout.bonusList;
        int unUsedBonusCount = 0;
        // An empty list gives a count of zero.
        for (BONUS bonus2 : bonusList) {
            if (bonus2.usable) {
                unUsedBonusCount++;
            }
        }
        // Resets to the colours saved in bindLayout, because the last two branches set no colour
        // and would otherwise keep the red or grey from a previous bind.
        titleView.setTextColor(defaultTitleColors);
        // A selected bonus or coupon wins over every other case, even when the tips text is empty.
        if (bonus != null || couponNumber != null) {
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGrayDark));
            titleView.setText(checkout.orderInfo.bonusTips);
        } else if (!TextUtils.isEmpty(checkout.orderInfo.bonusTips)) {
            titleView.setText(checkout.orderInfo.bonusTips);
            titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorRed));
        } else if (unUsedBonusCount == 0) {
            titleView.setText(R.string.check_order_bonus_unselect_zero);
        } else {
            // With three usable bonuses, the string is formatted with 3 and its HTML markup is
            // rendered.
            Spanned title = Html.fromHtml(getResources().getString(R.string.check_order_bonus_unselect, unUsedBonusCount));
            titleView.setText(title);
        }
    }

    @Override
    public ImageView getExpandIndicatorView() {
        return (ImageView) findViewById(R.id.check_order_indicator);
    }

    @Override
    public final void bindLayout(RelativeLayout rl) {
        inflate(getContext(), R.layout.check_order_item_bonus, rl);
        titleView = (TextView) findViewById(R.id.check_order_bonus_title);
        // Saves the layout's own colour list for the reset in bindData.
        defaultTitleColors = titleView.getTextColors();
    }

    @Override
    public final boolean showsIndicator() {
        return true;
    }

    @Override
    public void onClick(View v) {
    }
}
