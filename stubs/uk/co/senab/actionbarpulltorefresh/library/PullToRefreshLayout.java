// Stand-in for ActionBar-PullToRefresh's PullToRefreshLayout: a FrameLayout that starts a refresh when a child at its top is pulled down.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

/**
 * Once set up (ActionBarPullToRefresh...setup(layout)), a downward drag that starts on a
 * pullable child scrolled to its top, and goes further than {@link #PULL_DISTANCE_DP}, calls the
 * listener with that child; a thin progress bar shows at the top while refreshing. The layout
 * must be enabled. The app ends the refresh with {@link #setRefreshComplete()}.
 */
public class PullToRefreshLayout extends FrameLayout {

    static final int PULL_DISTANCE_DP = 64;

    /** The default test: a view is at its top when it cannot scroll further up. */
    private static final ViewDelegate TOP_DELEGATE = new ViewDelegate() {
        @Override
        public boolean isReadyForPull(View view, float x, float y) {
            return !view.canScrollVertically(-1);
        }
    };

    private boolean mAllChildrenArePullable;
    private OnRefreshListener mListener;
    private boolean mRefreshing;
    private ProgressBar mHeader;

    private final int mTouchSlop;
    private final float mPullDistance;
    private float mInitialX;
    private float mInitialY;
    private View mTouchedChild;
    private boolean mBeingDragged;

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    void setup(boolean allChildrenArePullable, OnRefreshListener listener) {
        mAllChildrenArePullable = allChildrenArePullable;
        mListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** Shows or hides the refreshing state; the listener is not called. */
    public void setRefreshing(boolean refreshing) {
        if (mRefreshing == refreshing) {
            return;
        }
        mRefreshing = refreshing;
        if (refreshing) {
            if (mHeader == null) {
                mHeader = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
                mHeader.setIndeterminate(true);
            }
            if (mHeader.getParent() == null) {
                addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
            }
            mHeader.setVisibility(View.VISIBLE);
        } else if (mHeader != null) {
            mHeader.setVisibility(View.GONE);
        }
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return handleTouch(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a pullable child under the finger, the touch is not ours.
        return handleTouch(event) || mTouchedChild != null;
    }

    /** Returns true while the touch is a pull. */
    private boolean handleTouch(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mBeingDragged = false;
                mInitialX = event.getX();
                mInitialY = event.getY();
                mTouchedChild = canPull() ? pullableChildAt(mInitialX, mInitialY) : null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mBeingDragged && mTouchedChild != null) {
                    float dy = event.getY() - mInitialY;
                    float dx = event.getX() - mInitialX;
                    if (dy > mTouchSlop && dy > Math.abs(dx) && canPull()) {
                        mBeingDragged = true;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mBeingDragged && event.getY() - mInitialY >= mPullDistance && canPull()) {
                    View pulled = mTouchedChild;
                    reset();
                    setRefreshing(true);
                    if (mListener != null) {
                        mListener.onRefreshStarted(pulled);
                    }
                    return true;
                }
                boolean wasDragged = mBeingDragged;
                reset();
                return wasDragged;
            case MotionEvent.ACTION_CANCEL:
                reset();
                break;
            default:
                break;
        }
        return mBeingDragged;
    }

    private void reset() {
        mBeingDragged = false;
        mTouchedChild = null;
    }

    private boolean canPull() {
        return isEnabled() && mAllChildrenArePullable && !mRefreshing;
    }

    /** The visible child under the point that is scrolled to its top, or null. */
    private View pullableChildAt(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == mHeader || child.getVisibility() != View.VISIBLE) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return TOP_DELEGATE.isReadyForPull(child, x - child.getLeft(), y - child.getTop()) ? child : null;
            }
        }
        return null;
    }
}
