/*
 * Top-bar cart icon that shows the cart item count and opens the shopping cart when tapped. Its
 * content is inflated in onFinishInflate, and while attached to a window it listens on the default
 * EventBus, refreshing the count on events of type 0.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.shared.bus.event.BusEvent;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.ShoppingCartActivity;
import com.zalmetra.mobileshop.presenter.ApiService;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * desc：顶部的购物车View
 */
public class CartView extends FrameLayout {
    private TextView countView;

    public CartView(Context context) {
        this(context, null);
    }

    public CartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Content and the click handler are built here, after XML inflation, not in the
        // constructor.
        inflate(getContext(), R.layout.top_cart_view, this);
        countView = (TextView) findViewById(R.id.cart_view_num);
        final CartView cartView = this;
        cartView.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View view) {
                ShoppingCartActivity.start(cartView.getContext());
            }
        });
        countView.setText(this.getCartCount());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Paired with unregister in onDetachedFromWindow, so the bus holds this view only while it
        // is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Only type 0 events refresh the count; other types are ignored.
        if (event.getType() == 0) {
            countView.setText(getCartCount());
        }
    }

    @NonNull
    public String getCartCount() {
        int count = ApiService.cartCount;
        if (count > 99) {
            count = 99;
        }
        return String.valueOf(count);
    }
}
