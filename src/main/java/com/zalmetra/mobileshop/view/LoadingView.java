/*
 * Overlay that shows one of three panels (loading, network error, empty) over an optional content
 * view given by setContentView. The constructor inflates loading_layout into this FrameLayout,
 * onFinishInflate looks up its panels and wires the empty-state button, and the show methods then
 * switch visibility. showContent hides the panels and the overlay itself and reveals the content
 * view. Background setters are routed to the inflated root view rather than to this container.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ActivityUtils;

public class LoadingView extends FrameLayout {
    private static int STATE_CONTENT = 0;
    private static int STATE_LOADING = 1;
    private static int STATE_NETWORK_ERROR = 2;
    private static int STATE_EMPTY = 3;
    private static int RETRY_ID = R.id.retry;
    private static int EMPTY_BUTTON_ID = R.id.empty_btn;
    private View loadingRoot;
    private View loadingLayout;
    private View networkLayout;
    private View emptyView;
    private View contentView;
    private TextView emptyMsg;
    private TextView emptyBtn;
    private ImageView emptyIcon;
    private OnClickListener emptyClickListener;

    public LoadingView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Inflated straight into this FrameLayout, so the lookups in onFinishInflate find its
        // children.
        inflate(context, R.layout.loading_layout, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // In a layout editor preview the lookups and button wiring are skipped and the fields stay
        // null.
        if (!isInEditMode()) {
            this.loadingRoot = findViewById(R.id.loading_root);
            this.loadingLayout = findViewById(R.id.loading_layout);
            this.networkLayout = findViewById(R.id.network_layout);
            this.emptyView = findViewById(R.id.empty_view);
            this.emptyBtn = (TextView) findViewById(R.id.empty_btn);
            this.emptyIcon = (ImageView) findViewById(R.id.empty_icon);
            this.emptyMsg = (TextView) findViewById(R.id.empty_msg);
            this.emptyBtn.setOnClickListener(new OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // A listener from setEmptyClickListener replaces the default action, which
                    // opens main tab 0.
                    if (LoadingView.this.emptyClickListener != null) {
                        LoadingView.this.emptyClickListener.onClick(view);
                    } else {
                        ActivityUtils.openMainTab(LoadingView.this.getContext(), 0);
                    }
                }
            });
            // Through the override below this colours loadingRoot, which must already be looked
            // up by this point.
            setBackgroundColor(Color.WHITE);
        }
    }

    public void setEmptyMsg(String msg) {
        this.emptyMsg.setText(msg);
    }

    public void setEmptyBtnVisible(boolean visible) {
        // INVISIBLE, so the button keeps its space when hidden.
        this.emptyBtn.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    public void setEmptyBtnText(String text) {
        this.emptyBtn.setText(text);
    }

    public void setEmptyIcon(int resId) {
        this.emptyIcon.setImageResource(resId);
    }

    public void setEmptyClickListener(OnClickListener onClickListener) {
        this.emptyClickListener = onClickListener;
    }

    public void setEmptyIcon(Drawable drawable) {
        this.emptyIcon.setImageDrawable(drawable);
    }

    public void setRetryBtnClick(OnClickListener listener) {
        // Looks the retry view up on every call, so it must exist in the inflated layout.
        findViewById(R.id.retry).setOnClickListener(listener);
    }

    /**
     * Each show method sets all three panels so that only one is visible, and hides the content
     * view if one is set.
     */
    public final void showLoading() {
        setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.VISIBLE);
        this.networkLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    public final void showNetworkError() {
        setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        this.networkLayout.setVisibility(View.VISIBLE);
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    public final void showEmpty() {
        setVisibility(View.VISIBLE);
        this.loadingLayout.setVisibility(View.GONE);
        this.networkLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.VISIBLE);
        if (this.contentView != null) {
            this.contentView.setVisibility(View.GONE);
        }
    }

    /**
     * The overlay itself is hidden last, after the content view is made visible.
     */
    public final void showContent() {
        this.loadingLayout.setVisibility(View.GONE);
        this.networkLayout.setVisibility(View.GONE);
        this.emptyView.setVisibility(View.GONE);
        if (this.contentView != null) {
            this.contentView.setVisibility(View.VISIBLE);
        }
        setVisibility(View.GONE);
    }

    /**
     * Aliases that forward to the show methods above.
     */
    public final void showEmptyView() {
        showEmpty();
    }

    public final void showError() {
        showNetworkError();
    }

    public final void showRetry() {
        showNetworkError();
    }

    public final void showContentView() {
        showContent();
    }

    /**
     * Replaces the panel that showLoading, showNetworkError, showEmpty and showContent toggle;
     * emptyMsg, emptyBtn and emptyIcon still refer to the views looked up in onFinishInflate.
     */
    public void setEmptyView(View view) {
        this.emptyView = view;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    private void hide() {
        setVisibility(View.GONE);
    }

    // The background is applied to the inflated root rather than to this container
    @Override
    public void setBackgroundResource(int resId) {
        this.loadingRoot.setBackgroundResource(resId);
    }

    /**
     * Colours go to loadingRoot, the same way as setBackgroundResource.
     */
    @Override
    public void setBackgroundColor(int color) {
        this.loadingRoot.setBackgroundColor(color);
    }
}
