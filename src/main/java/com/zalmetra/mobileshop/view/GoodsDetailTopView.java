/*
 * A ScrollView that reports its scroll edges to ScrollViewContainer through the ScrollEdgeChecker
 * interface. It tracks whether its single child is scrolled to the bottom, recomputing this after
 * each layout and each scroll change. isAtTop returns that bottom-reached flag, and isAtBottom
 * always returns false.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.external.scrollview.ScrollViewContainer;

public class GoodsDetailTopView extends ScrollView implements ScrollViewContainer.ScrollEdgeChecker {

    public GoodsDetailTopView(Context context) {
        super(context);
    }

    public GoodsDetailTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GoodsDetailTopView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reading getChildAt(0) in both updates assumes the ScrollView already holds its content
     * child.
     */
    private boolean atBottom;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputed on layout and on scroll. It is true once the scroll offset reaches content
        // height minus view height, for example 1500 - 1000 = 500.
        if (getScrollY() >= getChildAt(0).getMeasuredHeight() - getMeasuredHeight()) {
            atBottom = true;
        } else {
            atBottom = false;
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // This is the same test as in onLayout, but it uses the new offset t passed to the
        // callback.
        atBottom = t >= getChildAt(0).getMeasuredHeight() - getMeasuredHeight();
    }

    @Override
    public final boolean isAtTop() {
        // This returns the flag that says the content is scrolled to its bottom edge.
        return atBottom;
    }

    @Override
    public final boolean isAtBottom() {
        // This returns a constant false, whatever the scroll position.
        return false;
    }
}
