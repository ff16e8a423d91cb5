/*
 * A ViewPager whose pages are WebViews. It reports horizontal drags that start inside the middle
 * band of its width as belonging to a scrollable child, so paging happens only from the edges. It
 * also finds the page currently in view, so a pull-to-refresh delegate can ask whether that page
 * is scrolled to its top.
 */
package com.brirora.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class WebViewPager extends ViewPager {
    /**
     * Fraction of the width treated as an edge band on each side; setDragRang ignores values of
     * 0.1 or less.
     */
    private float dragRang = 0.15f;

    public WebViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragRang(float newDragRang) {
        if (newDragRang > 0.1f)
            dragRang = newDragRang;
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        int width = getWidth();
        int slideWidth = Math.round(width * dragRang);
        return x >= slideWidth && x <= width - slideWidth;
    }

    public WebView getCurrentWebView() {
        View current = null;
        // Picks the non-decor child whose left edge is nearest the scroll position and casts it to
        // WebView, so every page must be one; with no pages it returns null.
        int target = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (((LayoutParams) child.getLayoutParams()).isDecor)
                continue;
            if (current == null || Math.abs(child.getLeft() - target) < Math.abs(current.getLeft() - target))
                current = child;
        }
        return (WebView) current;
    }

    public boolean isReadyForPull() {
        WebView webView = getCurrentWebView();
        return webView != null && webView.getScrollY() <= 0;
    }
}
