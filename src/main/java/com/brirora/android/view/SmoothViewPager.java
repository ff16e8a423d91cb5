package com.brirora.android.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager whose animated page changes (setCurrentItem(item, true)) glide over SCROLL_DURATION
 * instead of the short default.
 */
public class SmoothViewPager extends ViewPager {

    private static final int SCROLL_DURATION = 600;

    public SmoothViewPager(Context context) {
        super(context);
        initScroller(context);
    }

    public SmoothViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScroller(context);
    }

    private void initScroller(Context context) {
        // ViewPager has no setter for its scroller, so the private field is replaced.
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new SmoothScroller(context));
        } catch (Exception e) {
            Log.w("SmoothViewPager", "default scroller kept : " + e);
        }
    }

    private static class SmoothScroller extends Scroller {

        SmoothScroller(Context context) {
            super(context, new DecelerateInterpolator());
        }

        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration) {
            super.startScroll(startX, startY, dx, dy, SCROLL_DURATION);
        }
    }
}
