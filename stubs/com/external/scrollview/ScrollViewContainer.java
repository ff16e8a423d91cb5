// Stand-in for ScrollViewContainer: two pages stacked upright; pulling up at the end of the first shows the second, pulling down at the start of the second goes back.
package com.external.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class ScrollViewContainer extends FrameLayout {
    /** Told about every touch the container dispatches and every page change. */
    public interface ScrollListener {
        void onScroll(ScrollViewContainer container);
    }

    /**
     * A page that tells when it may be left: the first page is asked isAtTop() (true once its
     * content has reached its end, so a pull up shows the second page), the second page is asked
     * isAtBottom() (true when its content is back at its start, so a pull down shows the first).
     */
    public interface ScrollEdgeChecker {
        boolean isAtTop();

        boolean isAtBottom();
    }

    private static final int FIRST_PAGE = 0;
    private static final int SECOND_PAGE = 1;

    private ScrollListener scrollListener;
    private int currentShow = FIRST_PAGE;
    /** How far the pages are moved up, 0 (first page) to the height (second page). */
    private int moveLen;
    private float lastY;
    private boolean dragging;

    public ScrollViewContainer(Context context) {
        super(context);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollViewContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setDispatchTouchListener(ScrollListener listener) {
        scrollListener = listener;
    }

    /** 0 while the first page shows, 1 while the second does. */
    public int getCurrentShow() {
        return currentShow;
    }

    /** Shows the first page from its top. */
    public void showFirstPage() {
        if (getChildCount() > 0) {
            getChildAt(0).scrollTo(0, 0);
        }
        showPage(FIRST_PAGE);
    }

    public void showSecondPage() {
        showPage(SECOND_PAGE);
    }

    private void showPage(int page) {
        currentShow = page;
        moveLen = page == FIRST_PAGE ? 0 : getHeight();
        requestLayout();
        notifyScroll();
    }

    private void notifyScroll() {
        if (scrollListener != null) {
            scrollListener.onScroll(this);
        }
    }

    private boolean firstPageMayLeave() {
        View first = getChildAt(0);
        if (first instanceof ScrollEdgeChecker) {
            return ((ScrollEdgeChecker) first).isAtTop();
        }
        return !first.canScrollVertically(1);
    }

    private boolean secondPageMayLeave() {
        View second = getChildAt(1);
        if (second instanceof ScrollEdgeChecker) {
            return ((ScrollEdgeChecker) second).isAtBottom();
        }
        return !second.canScrollVertically(-1);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = handleDrag(ev) || super.dispatchTouchEvent(ev);
        notifyScroll();
        return handled;
    }

    private boolean handleDrag(MotionEvent ev) {
        if (getChildCount() < 2) {
            return false;
        }
        int height = getHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                boolean mayDrag = dragging
                        || (currentShow == FIRST_PAGE && dy < 0 && firstPageMayLeave())
                        || (currentShow == SECOND_PAGE && dy > 0 && secondPageMayLeave());
                if (!mayDrag) {
                    return false;
                }
                if (!dragging) {
                    dragging = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                moveLen = Math.max(0, Math.min(height, (int) (moveLen - dy)));
                requestLayout();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                int threshold = height / 6;
                if (currentShow == FIRST_PAGE) {
                    showPage(moveLen > threshold ? SECOND_PAGE : FIRST_PAGE);
                } else {
                    showPage(moveLen < height - threshold ? FIRST_PAGE : SECOND_PAGE);
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        if (!dragging) {
            moveLen = currentShow == FIRST_PAGE ? 0 : height;
        }
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            int childTop = i * height - moveLen;
            getChildAt(i).layout(0, childTop, width, childTop + height);
        }
    }
}
