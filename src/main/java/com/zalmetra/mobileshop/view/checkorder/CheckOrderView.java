/*
 * Hosts the checkout summary, a stack of rows plus back and submit buttons, and reports user
 * actions to one CheckAnimListener. bindData pushes the same order data to each row. Tapping a row
 * that has a tag and an indicator runs expandItem, which slides the rows above it up and those
 * below it down, then hides the whole view when the slide ends. The next such tap, or collapse(),
 * runs restoreItems to slide everything back and notify the listener; isAnimating and
 * selectedIndex carry the expanded state between the two calls.
 */
package com.zalmetra.mobileshop.view.checkorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ADDRESS;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.CouponSecret;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

public class CheckOrderView extends LinearLayout implements View.OnClickListener {
    /**
     * Child index within rootLayout of the row last expanded; restoreItems reads it to repeat the
     * same split into rows above and below.
     */
    int selectedIndex;
    ViewGroup rootLayout;
    private CheckOrderItemView addressView;
    private CheckOrderItemView bonusView;
    private CheckOrderItemView shippingView;
    private CheckOrderItemView taxView;
    private CheckOrderItemView paymentView;
    private CheckOrderItemView totalView;
    /**
     * These values are what onItemSelected receives: the indexes of the checkout pages (goods 0,
     * address 1, bonus 2, payment 3). Only rows given a tag and a click listener in the
     * constructor can reach expandItem.
     */
    private static int ADDRESS_TAG = 1;
    private static int BONUS_TAG = 2;
    private static int PAYMENT_TAG = 3;
    private static int TOTAL_TAG = 0;
    private static final int ANIM_DURATION = 300;
    /**
     * True from the start of expandItem until restoreItems runs, so it means a row is expanded,
     * not only that a slide is playing; onClick uses it to choose collapsing over expanding.
     */
    private boolean isAnimating;
    private CheckAnimListener animListener;
    private CheckOrderItemView integralView;

    public void setCheckAnimListener(CheckAnimListener animListener) {
        this.animListener = animListener;
    }

    public interface CheckAnimListener {
        void onItemSelected(int itemIndex);

        void onExpand(int itemIndex);

        void onCollapse();

        void onItemCollapsed(int itemIndex);

        void onBack();

        void onSubmit();

        void onIntegralToggle(boolean integralEnabled);
    }

    /**
     * Only this constructor inflates the layout and looks up the rows; after the one-argument
     * constructor every row field and rootLayout stay null. Shipping and tax get neither a tag nor
     * this click listener.
     */
    public CheckOrderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.check_order_view, this);
        // Being clickable makes the view consume touches instead of letting them fall through to
        // views behind it.
        setClickable(true);
        addressView = (CheckOrderItemView) findViewById(R.id.check_order_address);
        addressView.setTag(ADDRESS_TAG);
        addressView.setOnClickListener(this);
        bonusView = (CheckOrderItemView) findViewById(R.id.check_order_bonus);
        bonusView.setTag(BONUS_TAG);
        bonusView.setOnClickListener(this);
        integralView = (CheckOrderItemView) findViewById(R.id.check_order_integral);
        integralView.setOnCheckChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (animListener != null) {
                    animListener.onIntegralToggle(isChecked);
                }
            }
        });
        shippingView = (CheckOrderItemView) findViewById(R.id.check_order_shipping);
        taxView = (CheckOrderItemView) findViewById(R.id.check_order_tax);
        paymentView = (CheckOrderItemView) findViewById(R.id.check_order_payment);
        paymentView.setTag(PAYMENT_TAG);
        paymentView.setOnClickListener(this);
        totalView = (CheckOrderItemView) findViewById(R.id.check_order_total);
        totalView.setTag(TOTAL_TAG);
        totalView.setOnClickListener(this);
        findViewById(R.id.check_order_back).setOnClickListener(this);
        findViewById(R.id.check_order_submit).setOnClickListener(this);
        rootLayout = (ViewGroup) findViewById(R.id.check_order_view_root);
    }

    public CheckOrderView(Context context) {
        super(context);
    }


    /**
     * The arguments arrive in a different order from the rows' bindData, which takes activeData
     * first; every row receives the same five values.
     */
    public final void bindData(ADDRESS address, BONUS coupon, PAYMENT payment, CouponSecret couponSecret, CheckOrderData activeData) {
        addressView.bindData(activeData, address, coupon, payment, couponSecret);
        bonusView.bindData(activeData, address, coupon, payment, couponSecret);
        integralView.bindData(activeData, address, coupon, payment, couponSecret);
        shippingView.bindData(activeData, address, coupon, payment, couponSecret);
        taxView.bindData(activeData, address, coupon, payment, couponSecret);
        paymentView.bindData(activeData, address, coupon, payment, couponSecret);
        totalView.bindData(activeData, address, coupon, payment, couponSecret);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.check_order_back) {
            if (animListener != null) {
                animListener.onBack();
            }
        } else if (v.getId() == R.id.check_order_submit) {
            if (animListener != null) {
                animListener.onSubmit();
            }
        } else if (v.getId() == R.id.check_order_address || v.getId() == R.id.check_order_bonus
                || v.getId() == R.id.check_order_shipping || v.getId() == R.id.check_order_tax
                || v.getId() == R.id.check_order_payment || v.getId() == R.id.check_order_total) {
            // Each id tested above belongs to a view the constructor cast to CheckOrderItemView,
            // so this cast holds in this branch.
            CheckOrderItemView itemView = (CheckOrderItemView) v;
            // A row that is still sliding keeps its Animation until it ends; ignoring taps then
            // stops a second transition from starting on top of the first.
            Animation anim = itemView.getAnimation();
            if (!itemView.showsIndicator() || (anim != null && !anim.hasEnded())) {//无指示器或者正在动画
                return;
            }
            if (isAnimating) {
                restoreItems();
            } else {
                expandItem(v);
            }
        }
    }

    /**
     * Reverses expandItem for the row at selectedIndex, with heights summed again from the current
     * layout. Example: child heights 100, 120, 80, 90 and index 2 give backHeight 220 and
     * frontHeight 90, so rows 0 to 2 slide in from 220 px above and row 3 from 90 px below.
     */
    private void restoreItems() {
        isAnimating = false;
        // Undoes the GONE set when the expand slide ended, so the rows are visible while they
        // slide back.
        setVisibility(VISIBLE);
        final int previousIndex = selectedIndex;
        int backHeight = 0;
        int frontHeight = 0;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (i < previousIndex) {
                backHeight += child.getHeight();
            } else if (i > previousIndex) {
                frontHeight += child.getHeight();
            }
        }
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (i < previousIndex) {
                child.startAnimation(createSlideIn(-backHeight));
            } else if (i == previousIndex) {
                Animation slideInAnim = createSlideIn(-backHeight);
                slideInAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The listener hears of the collapse only after the expanded row has
                        // finished sliding back: first onCollapse, then onItemCollapsed with that
                        // row's tag.
                        CheckOrderItemView.onCollapseEvent();
                        if (animListener != null) {
                            CheckAnimListener listener = animListener;
                            listener.onCollapse();
                            listener.onItemCollapsed((int) child.getTag());
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The row is told to collapse before its slide starts rather than when the slide
                // ends.
                if (child instanceof CheckOrderItemView) {
                    ((CheckOrderItemView) child).collapse();
                }
                child.startAnimation(slideInAnim);
            } else {
                child.startAnimation(createSlideIn(frontHeight));
            }
        }
    }

    /**
     * Slides every child of rootLayout so that the tapped row travels to the top: rows above it
     * and the row itself move up by backHeight, and rows below move down by frontHeight. If v is
     * not a direct child, pos is -1, every child slides down and no row gets the end listener.
     */
    private void expandItem(View v) {
        isAnimating = true;
        int pos = rootLayout.indexOfChild(v);
        selectedIndex = pos;
        int backHeight = 0;
        int frontHeight = 0;
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (i < pos) {
                backHeight += child.getHeight();
            } else if (i > pos) {
                frontHeight += child.getHeight();
            }
        }
        for (int i = 0; i < rootLayout.getChildCount(); i++) {
            View child = rootLayout.getChildAt(i);
            if (i < pos) {
                child.startAnimation(createSlideOut(-backHeight));
            } else if (i == pos) {
                Animation slideOutAnim = createSlideOut(-backHeight);
                slideOutAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // When the tapped row's slide ends, the whole view becomes GONE;
                        // restoreItems makes it visible again.
                        CheckOrderItemView.onExpandEvent();
                        setVisibility(GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                ((CheckOrderItemView) child).expand();
                child.startAnimation(slideOutAnim);
            } else {
                child.startAnimation(createSlideOut(frontHeight));
            }
        }
        // onItemSelected fires at once, before the slide-out finishes, with the tag set in the
        // constructor.
        if (animListener != null) {
            animListener.onItemSelected((int) v.getTag());
        }
    }

    /**
     * Moves vertically from the laid-out position by height pixels, upward when height is
     * negative; by default the view does not keep that offset once the animation ends.
     */
    private static Animation createSlideOut(int height) {
        Animation slideOutAnim = new TranslateAnimation(0, 0, 0, height);
        slideOutAnim.setDuration(ANIM_DURATION);
        return slideOutAnim;
    }

    private static Animation createSlideInSlow(int height) {
        Animation slideInAnim = new TranslateAnimation(0, 0, height, 0);
        slideInAnim.setDuration(2 * ANIM_DURATION);
        return slideInAnim;
    }

    private static Animation createSlideIn(int height) {
        Animation slideInAnim = new TranslateAnimation(0, 0, height, 0);
        slideInAnim.setDuration(ANIM_DURATION);
        return slideInAnim;
    }

    public final boolean isIntegralChecked() {
        return integralView.isChecked();
    }

    /**
     * Public route to restoreItems. It does not check isAnimating, so it slides the rows back
     * around whatever selectedIndex was last saved.
     */
    public final void collapse() {
        restoreItems();
    }
}
