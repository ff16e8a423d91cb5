/*
 * Base for the expandable rows of the check-order screen. The two-argument constructor inflates a
 * shared frame and lets the subclass inflate its content into the group layout through bindLayout.
 * It then shows a down arrow or hides the indicator, according to showsIndicator. Callers fill the
 * row with bindData and flip the arrow with expand and collapse.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

public abstract class CheckOrderItemView extends LinearLayout {

    private RelativeLayout groupLayout;
    private ImageView indicatorView;

    /**
     * Inflates nothing and leaves groupLayout and indicatorView unset. All content setup happens
     * only in the two-argument constructor.
     */
    public CheckOrderItemView(Context context) {
        super(context);
    }

    public CheckOrderItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.checkout_expand_item, this);
        groupLayout = (RelativeLayout) findViewById(R.id.checkout_expand_group);
        // Runs before the subclass constructor body. Fields a subclass assigns here must have no
        // initializer, since initializers run afterwards and would overwrite them.
        bindLayout(groupLayout);
        if (showsIndicator()) {
            indicatorView = getExpandIndicatorView();
            indicatorView.setImageResource(R.drawable.ic_arrow_down);
            indicatorView.setVisibility(VISIBLE);
        } else {
            // Rows without an arrow may lack the indicator view, hence the null check.
            indicatorView = getExpandIndicatorView();
            if (indicatorView != null) {
                indicatorView.setVisibility(GONE);
            }
        }
    }

    /**
     * Inflates the subclass content into rl and looks up its children.
     */
    public abstract void bindLayout(RelativeLayout rl);

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public abstract void bindData(CheckOrderData checkout, ADDRESS address, BONUS bonus, PAYMENT payment, CouponSecret couponNumber);

    public abstract boolean showsIndicator();

    public abstract ImageView getExpandIndicatorView();

    public final void  expand(){
        // Points the arrow up, and collapse points it back down.
        indicatorView.setImageResource(R.drawable.ic_arrow_up);
    }

    public static void onExpandEvent() {

    }

    public final void collapse(){
        indicatorView.setImageResource(R.drawable.ic_arrow_down);
    }

    public static void onCollapseEvent() {

    }

    public boolean isChecked(){
        // Rows without a switch report unchecked.
        return false;
    }

    /**
     * Ignored by rows that have no switch.
     */
    public void setOnCheckChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {

    }
}
