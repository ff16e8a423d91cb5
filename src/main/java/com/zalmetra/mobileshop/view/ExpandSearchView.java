/*
 * Builds a pill-shaped search bar that opens SearchActivity when tapped and shrinks to a circle
 * around its icon while content is dragged upward. Dragging downward grows it back. It is meant to
 * be set as another view's OnTouchListener. The first layout with sizes records the full width and
 * height and derives the icon geometry. applyProgress maps progress 0 (a circle as wide as it is
 * tall, icon centred) to progress 1 (full width, icon beside the centred text). ExpandAnimation
 * drives that progress over 300 ms, and the expanded flag changes only when an animation ends.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ui.drawable.shape.shadow.ShadowDrawableBuilder;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.SearchActivity;
import com.zalmetra.mobileshop.util.ToastUtils;

public class ExpandSearchView extends LinearLayout implements View.OnTouchListener {
    private GradientDrawable background;
    private LinearLayout container;
    private LayoutParams containerParams;
    private int contentHeight;
    private int contentWidth;
    /**
     * Starts true because the first layout applies progress 1, the full width.
     */
    private boolean expanded = true;
    private ExpandAnimation expandAnimation;
    private ImageView iconView;
    private LayoutParams iconParams;
    private int iconStartMargin;
    private int iconTravel;
    private int iconWidth;
    private int lastTouchY;
    private TextView textView;
    /**
     * The smallest drag distance, in pixels, that the system still treats as a tap rather than a
     * scroll.
     */
    private int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();

    final class ExpandAnimation extends Animation {
        public boolean expanding;

        private ExpandAnimation() {
        }

        private void setExpanding(boolean expand) {
            this.expanding = expand;
        }

        protected void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // When collapsing, progress runs from 1 down to 0.
            ExpandSearchView.this.applyProgress(this.expanding ? interpolatedTime : 1.0f - interpolatedTime);
        }
    }

    public ExpandSearchView(Context context) {
        this(context, null);
    }

    public ExpandSearchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandSearchView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        rebuildViews(context);
    }

    private void rebuildViews(final Context context) {
        // Inflated without attaching so the bar's LinearLayout params come from this view, which
        // makes the cast below valid; addView attaches it afterwards.
        container = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_view, this, false);
        iconView = (ImageView) container.findViewById(R.id.icon_search);
        textView = (TextView) container.findViewById(R.id.tv_search);
        containerParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        containerParams.gravity = Gravity.LEFT;
        iconParams = (LinearLayout.LayoutParams) container.getLayoutParams();
        iconParams.gravity = Gravity.LEFT;
        container.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                context.startActivity(new Intent(context, SearchActivity.class));
            }
        });
        addView(container);
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // iconWidth stays 0 until the first layout that has sizes. Later layouts, including those
        // caused by applyProgress resizing the bar, must not re-read the shrunken width.
        if (this.iconWidth == 0) {
            this.contentWidth = r - l;
            this.contentHeight = b - t;
            this.iconWidth = this.iconView.getWidth();
            int textViewWidth = this.textView.getWidth();
            // Centres the icon in a square whose side is the bar height; a height of 80 with a 40
            // px icon gives 20.
            this.iconStartMargin = (this.contentHeight - this.iconWidth) / 2;
            // The extra margin needed to centre the icon and text together at full width. The
            // start margin is subtracted because applyProgress adds it back. Width 600, icon 40
            // and text 200 give 180 − 20 = 160.
            this.iconTravel = ((this.contentWidth - this.iconWidth) - textViewWidth) / 2;
            this.iconTravel -= this.iconStartMargin;
            if (this.background == null) {
                // Built once; a corner radius of half the height gives rounded ends.
                this.background = new ShadowDrawableBuilder(Color.parseColor("#ffffff"), ToastUtils.dpToPx(getContext(), 2), Color.parseColor("#20000000"), this.contentHeight / 2).build();
            }
            ToastUtils.setBackground(this.container, this.background);
            applyProgress(1.0f);
        }
    }

    private void applyProgress(float progress) {
        // The width goes linearly from the height to the full width; progress 0.5 with 80 and 600
        // gives 340.
        this.containerParams.width = (int) (((float) this.contentHeight) + (((float) (this.contentWidth - this.contentHeight)) * progress));
        this.container.setLayoutParams(this.containerParams);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.iconView.getLayoutParams();
        params.leftMargin = (int) (((float) this.iconStartMargin) + (((float) this.iconTravel) * progress));
        this.iconView.setLayoutParams(params);
        setTextAlpha(progress);
        // Background alpha falls from 255 at progress 0 to 178 at progress 1.
        this.background.setAlpha((int) ((1.0d - (((double) progress) * 0.3d)) * 255.0d));
        ToastUtils.setBackground(this.container, this.background);
    }

    private void setTextAlpha(float progress) {
        // Progress 0.5 gives 0 and progress 1 gives 1, so the text only fades in during the second
        // half; for example, 0.75 gives 0.5.
        float textAlpha = (progress - 0.5f) * 2.0f;
        this.textView.setAlpha(textAlpha);
    }

    public final void show() {
        // Only the bar itself is shown or hidden; onTouch ignores all events while the bar is not
        // shown.
        this.container.setVisibility(View.VISIBLE);
    }

    public final void hide() {
        this.container.setVisibility(View.GONE);
    }

    private void animateExpand(final boolean expand) {
        // Created once and reused. At the start, the listener snaps to the exact starting progress
        // of the chosen direction.
        if (this.expandAnimation == null) {
            this.expandAnimation = new ExpandAnimation();
            this.expandAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationStart(Animation a) {
                    if (((ExpandAnimation) a).expanding) {
                        ExpandSearchView.this.applyProgress(0.0f);
                    } else {
                        ExpandSearchView.this.applyProgress(1.0f);
                    }
                }

                public void onAnimationEnd(Animation a) {
                    ExpandSearchView.this.expanded = ((ExpandAnimation) a).expanding;
                }

                public void onAnimationRepeat(Animation a) {
                }
            });
            this.expandAnimation.setDuration(300);
        }
        // A running animation is cancelled before the direction is changed and the animation
        // restarted.
        if (!this.expandAnimation.hasEnded()) {
            this.expandAnimation.cancel();
        }
        this.expandAnimation.setExpanding(expand);
        // Frames advance only while this view is being drawn, and each frame calls applyProgress.
        startAnimation(this.expandAnimation);
    }

    /**
     * A lastTouchY of 0 means "no start point", so a move event without one only records its
     * position.
     */
    public boolean onTouch(View v, MotionEvent me) {
        if (this.container.isShown()) {
            switch (me.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.lastTouchY = (int) me.getY();
                    break;
                case MotionEvent.ACTION_UP:
                    this.lastTouchY = 0;
                    break;
                case MotionEvent.ACTION_MOVE:
                    int y = (int) me.getY();
                    if (this.lastTouchY == 0) {
                        this.lastTouchY = y;
                        break;
                    }
                    int delta = y - this.lastTouchY;
                    // Only moves larger than touchSlop count. An upward move (negative delta)
                    // collapses an expanded bar, and a downward move expands a collapsed one; with
                    // a slop of 16, going from 300 to 280 collapses it.
                    if (Math.abs(delta) > this.touchSlop) {
                        if (delta < 0 && this.expanded) {
                            animateExpand(false);
                        } else if (delta > 0 && !this.expanded) {
                            animateExpand(true);
                        }
                    }
                    // The delta is measured between consecutive move events, not from the down
                    // point.
                    this.lastTouchY = y;
                    break;
            }
        }
        // Returning false leaves the event to the view the listener is attached to.
        return false;
    }
}
