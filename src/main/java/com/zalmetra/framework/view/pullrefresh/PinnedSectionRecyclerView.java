/*
 * Keeps a copy of a section's header pinned at the top edge of a vertical list, and a section item
 * pinned at the bottom edge, drawn over the scrolled children. The scroll listener, data observer,
 * state restore and layout choose positions through the PinnedAdapter callbacks and bind a
 * separate view holder for each edge. They also set topOffset and bottomOffset so an approaching
 * item pushes the pinned view out. dispatchDraw paints pinned views after the children, and
 * dispatchTouchEvent lets a gesture starting on one act on it until it moves past the touch slop.
 */
package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class PinnedSectionRecyclerView extends PullRecyclerView {

    private static final String TAG = "PinnedSectionView";
    private static final boolean DEBUG = false;

    /**
     * Scaled slop in pixels; a vertical move past it from the down point hands a gesture on a
     * pinned view over to the list.
     */
    private int touchSlop;

    /**
     * One pinned view and the adapter position it was bound from; on release it is parked in
     * recycledTopItem or recycledBottomItem rather than dropped.
     */
    static final class PinnedItem {
        public View view;
        public int position;
        public RecyclerView.ViewHolder holder;

        private long itemId;
    }

    private PinnedItem topItem, bottomItem;
    /**
     * Last released items, picked up by the prepare methods; only the bottom path keeps and
     * rebinds the stored view holder.
     */
    private PinnedItem recycledTopItem, recycledBottomItem;

    /**
     * The adapter must also implement this for pinning. The type and pinnable checks receive
     * values from getItemViewType, and getHeaderPositionForItem is given a section index.
     */
    public static interface PinnedAdapter {
        boolean isHeaderType(int position);

        boolean isFooterType(int position);

        boolean isHeaderPinnableType(int position);

        boolean isFooterPinnableType(int position);

        int getSectionForPosition(int position);

        int getPositionForSection(int index);

        int getHeaderPositionForItem(int position);
    }

    public PinnedSectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initScrolling();
    }

    public PinnedSectionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initScrolling();
    }

    private void initScrolling() {
        setNestedScrollingEnabled(true);

        addOnScrollListener(scrollListener);

        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        touchSlop = vc.getScaledTouchSlop();
    }

    /**
     * Binds a view holder for position that the RecyclerView itself never sees. It measures the
     * view at full list width, with height capped at the list height, and lays it out at the
     * origin for dispatchDraw to translate. topOffset is reset so the view starts fully shown.
     */
    private void prepareTopItem(int position) {
        PinnedItem pi = recycledTopItem;
        recycledTopItem = null;
        if (pi == null) {
            pi = new PinnedItem();
        }

        final int viewType = getAdapter().getItemViewType(position);
        final RecyclerView.ViewHolder holder = getAdapter().createViewHolder(this, viewType);
        getAdapter().onBindViewHolder(holder, position);

        final View view = holder.itemView;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            view.setLayoutParams(lp);
        }
        final int widthMode = MeasureSpec.EXACTLY;
        MeasureSpec.getMode(lp.height);
        int heightSize = MeasureSpec.getSize(lp.height);
        final int height = getHeight();

        // Cap the height; e.g. a fixed 120px row in an 800px list stays 120, while WRAP_CONTENT
        // (−2) masks to a huge size and becomes 800.
        heightSize = heightSize <= height ? heightSize : height;

        final int childWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), widthMode);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        view.measure(childWidthSpec, childHeightSpec);

        // This class never adds the view as a child, so it only appears through drawChild in
        // dispatchDraw.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());

        topOffset = 0;
        pi.view = view;
        pi.position = position;
        getAdapter().getItemId(position);
        topItem = pi;
    }

    /**
     * Mirror of prepareTopItem for the bottom edge, except that the holder stays on the PinnedItem
     * so a recycled item is rebound rather than recreated.
     */
    private void prepareBottomItem(int position) {
        PinnedItem pi = recycledBottomItem;
        recycledBottomItem = null;
        if (null == pi) {
            pi = new PinnedItem();
        }

        final int viewType = getAdapter().getItemViewType(position);
        if (null == pi.holder) {
            pi.holder = getAdapter().createViewHolder(this, viewType);
        }
        getAdapter().onBindViewHolder(pi.holder, position);

        View view = pi.holder.itemView;

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null) {
            lp = generateDefaultLayoutParams();
            view.setLayoutParams(lp);
        }
        final int widthMode = MeasureSpec.EXACTLY;
        MeasureSpec.getMode(lp.height);
        int heightSize = MeasureSpec.getSize(lp.height);
        final int height = getHeight();

        heightSize = heightSize > height ? height : heightSize;

        final int childWidthSpec = MeasureSpec.makeMeasureSpec(getWidth(), widthMode);
        final int childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.AT_MOST);
        view.measure(childWidthSpec, childHeightSpec);

        // Flush with the list's bottom; e.g. list height 800 and measured height 100 give a frame
        // from 700 to 800.
        view.layout(0, height - view.getMeasuredHeight(), view.getMeasuredWidth(), height);
        bottomOffset = 0;
        pi.view = view;
        pi.position = position;
        getAdapter().getItemId(position);
        bottomItem = pi;
    }

    /**
     * Keeps the item for reuse; when nothing is pinned this does nothing and recycledTopItem keeps
     * its previous value.
     */
    final void releaseTopItem() {
        if (topItem != null) {
            recycledTopItem = topItem;
            topItem = null;
        }
    }

    final void releaseBottomItem() {
        if (bottomItem != null) {
            recycledBottomItem = bottomItem;
            bottomItem = null;
        }
    }

    /**
     * Pins position, a section header, at the top. This needs a PinnedAdapter and a
     * header-pinnable first visible item; otherwise the top is released, and a different pinned
     * position is released so a fresh view is bound. topOffset goes negative by the amount the
     * next section's start rises above the pinned view's bottom.
     */
    final void updateTopItem(int position) {
        final RecyclerView.Adapter adapter = getAdapter();
        if (!(adapter instanceof PinnedAdapter)) {
            releaseTopItem();
            return;
        }

        if ((topItem != null) &&
                (topItem.position != position)) {
            releaseTopItem();
        }

        final int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
        if (firstVisiblePosition < 0) {
            releaseTopItem();
            return;
        }
        final int viewType = adapter.getItemViewType(firstVisiblePosition);
        if (!((PinnedAdapter) adapter).isHeaderPinnableType(viewType)) {
            releaseTopItem();
            return;
        }

        final PinnedAdapter pinnedAdapter = (PinnedAdapter) adapter;
        final int section = pinnedAdapter.getSectionForPosition(position);
        final int nextPosition = pinnedAdapter.getPositionForSection(section);

        if (topItem == null) {
            prepareTopItem(position);
        }

        if (nextPosition < getAdapter().getItemCount()) {
            final int offsetPosition = pinnedAdapter.getPositionForSection(section + 1);
            if (offsetPosition >= 0) {
                // A null holder means the next section's start is not laid out, so nothing pushes
                // the header.
                final RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(offsetPosition);
                if (holder == null) {
                    topOffset = 0;
                } else {
                    final View next = holder.itemView;

                    // E.g. pinned bottom 60, top padding 0 and next top 40 give −20, drawing the
                    // header 20px higher; next top 90 gives 30 and offset 0.
                    final int parentTop = topItem.view.getBottom() + getPaddingTop();
                    final int top = next.getTop() - parentTop;
                    if (top < 0) {
                        topOffset = top;
                    } else {
                        topOffset = 0;
                    }
                }
            } else {
                topOffset = 0;
            }
        }
    }

    /**
     * Vertical shift for the top pinned view in drawing and hit-testing; updateTopItem only sets
     * it to zero or a negative value.
     */
    private int topOffset;

    /**
     * Vertical shift for the bottom pinned view; updateBottomItem only sets it to zero or a
     * positive value.
     */
    private int bottomOffset;

    /**
     * Pins at the bottom the start position of the section holding the last visible item. With an
     * adapter that is not a PinnedAdapter it changes nothing. If the last visible item is not
     * footer-pinnable, the bottom is released; a pinned item for another position is released and
     * rebound.
     */
    final void updateBottomItem() {
        final int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
        // A last visible position of 0, 1 or 2 leaves the bottom edge empty, and so does −1 for an
        // empty list.
        if (lastVisibleItemPosition < 3) {
            releaseBottomItem();
            return;
        }

        final RecyclerView.Adapter adapter = getAdapter();
        if (adapter instanceof PinnedAdapter) {
            final PinnedAdapter pinnedAdapter = (PinnedAdapter) adapter;
            final int section = pinnedAdapter.getSectionForPosition(lastVisibleItemPosition);
            final int nextPosition = pinnedAdapter.getPositionForSection(section);

            if (bottomItem != null) {
                if (bottomItem.position != nextPosition) {
                    releaseBottomItem();
                }
            }

            int viewType = adapter.getItemViewType(lastVisibleItemPosition);
            if (!((PinnedAdapter) adapter).isFooterPinnableType(viewType)) {
                releaseBottomItem();
                return;
            }
            if (bottomItem == null) {
                prepareBottomItem(nextPosition);
            }

            // When the section starts at 0 or at or past the item count, or the item below is not
            // laid out, bottomOffset keeps its last value.
            if (nextPosition < getAdapter().getItemCount() && nextPosition > 0) {
                final int offsetPosition = pinnedAdapter.getHeaderPositionForItem(section);
                if (offsetPosition >= 0) {
                    final RecyclerView.ViewHolder holder = findViewHolderForLayoutPosition(offsetPosition);
                    if (holder != null) {
                        final View next = holder.itemView;

                        // E.g. pinned top 700, bottom padding 0 and item bottom 730 give 30,
                        // drawing the pinned view 30px lower; item bottom 650 gives offset 0.
                        final int parentTop = bottomItem.view.getTop() + getPaddingBottom();
                        final int top = next.getBottom() - parentTop;
                        if (top > 0) {
                            bottomOffset = top;
                        } else {
                            bottomOffset = 0;
                        }
                    }
                } else {
                    bottomOffset = 0;
                }
            }

        }

    }

    /**
     * Goes through getSectionForPosition then getHeaderPositionForItem, and keeps the result only
     * if its view type is a header type; otherwise returns −1.
     */
    final int findPinnedPosition(int position) {
        final RecyclerView.Adapter adapter = getAdapter();
        if (position >= adapter.getItemCount()) {
            return -1;
        }
        if (adapter instanceof PinnedAdapter) {
            PinnedAdapter pinnedAdapter = (PinnedAdapter) adapter;
            final int itemPosition = pinnedAdapter.getHeaderPositionForItem(pinnedAdapter.getSectionForPosition(position));
            final int itemViewType = adapter.getItemViewType(itemPosition);
            if (!isHeaderViewType(adapter, itemViewType)) {
                return -1;
            }

            return itemPosition;
        }

        return -1;
    }

    /**
     * Returns the start position of the section containing position when that item's view type is
     * a footer type, else −1; onScrolled only checks whether the result is non-negative.
     */
    private int findHeaderPosition(final int position) {

        if (position < 0) {
            return -1;
        }

        final RecyclerView.Adapter adapter = getAdapter();
        if (!(adapter instanceof PinnedAdapter)) {
            return -1;
        }

        if (position >= adapter.getItemCount()) {
            return -1;
        }

        PinnedAdapter pinnedAdapter = (PinnedAdapter) adapter;
        final int sectionedPosition = pinnedAdapter.getPositionForSection(pinnedAdapter.getSectionForPosition(position));
        if (sectionedPosition < 0) {
            return -1;
        }

        final int itemViewType = adapter.getItemViewType(sectionedPosition);
        if (!isFooterViewType(adapter, itemViewType)) {
            return -1;
        }

        return sectionedPosition;
    }

    /**
     * Rebuilds pinning from scratch: both edges are released, then, if the first visible item's
     * section has a header, the top is re-pinned and the bottom re-evaluated. Without such a
     * header both edges stay empty until the next scroll.
     */
    final void refreshPinnedItems() {
        releaseTopItem();
        releaseBottomItem();

        RecyclerView.Adapter adapter = getAdapter();
        if (adapter == null) {
            return;
        }

        final int itemCount = adapter.getItemCount();
        if (itemCount <= 0) {
            return;
        }
        final int position = layoutManager.findFirstVisibleItemPosition();
        final int pinnedPosition = findPinnedPosition(position);
        if (pinnedPosition == -1) {
            return;
        }

        updateTopItem(pinnedPosition);
        updateBottomItem();
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
        post(new Runnable() {
            @Override
            public void run() {
                refreshPinnedItems();
            }
        });
    }

    /**
     * Moves the data observer to the new adapter so onChanged re-pins. On a real change both
     * pinned items are released, and the recycled bottom item, whose holder came from the old
     * adapter, is dropped.
     */
    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        RecyclerView.Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        if (oldAdapter != adapter) {
            releaseTopItem();
            releaseBottomItem();
            recycledBottomItem = null;
        }
        super.setAdapter(adapter);
    }

    /**
     * When both edges are pinned and the inner width differs from either pinned view's width, e.g.
     * after a resize, everything is re-pinned so the views are measured again.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (topItem == null || bottomItem == null) {
            return;
        }

        int width = r - l - getPaddingLeft() - getPaddingRight();
        int topHeaderWidth = topItem.view.getWidth();
        int bottomHeaderWidth = bottomItem.view.getWidth();
        if ((width != topHeaderWidth) || (width != bottomHeaderWidth)) {
            refreshPinnedItems();
        }
    }


    /**
     * The top view is clipped to its own size at the top padding and shifted by topOffset, so a
     * negative offset slides it up out of the clip. The bottom view is clipped to the list's last
     * view-height pixels, so a positive bottomOffset slides it down out of view.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);


        if (topItem != null) {
            View topHeaderView = topItem.view;

            int parentLeft = getPaddingLeft();
            int parentTop = getPaddingTop();

            canvas.save();

            int l = parentLeft;
            int t = parentTop;
            int w = topHeaderView.getWidth();
            int h = topHeaderView.getHeight();

            canvas.clipRect(l, t, l + w, t + h);

            canvas.translate(l, t + topOffset);
            drawChild(canvas, topItem.view, getDrawingTime());

            canvas.restore();
        }

        if (bottomItem != null) {
            View bottomHeaderView = bottomItem.view;

            canvas.save();
            int l = 0;
            int t = bottomHeaderView.getHeight();
            int w = bottomHeaderView.getWidth();

            canvas.clipRect(l, getHeight() - t, l + w, getHeight());

            canvas.translate(0, bottomOffset);
            drawChild(canvas, bottomItem.view, getDrawingTime());

            canvas.restore();
        }

    }

    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {

        @Override
        public void onChanged() {
            refreshPinnedItems();
        }
    };

    /**
     * At the top, a first visible header is pinned only while its top is off the top padding,
     * since once aligned the real row already shows; other rows pin their section's header. The
     * bottom mirrors this with footer types and the inner bottom edge.
     */
    private final OnScrollListener scrollListener = new OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            RecyclerView.Adapter adapter = getAdapter();
            if (adapter == null || layoutManager.getItemCount() == 0) {
                return;
            }

            final int position =layoutManager.findFirstVisibleItemPosition();
            if (isHeaderViewType(adapter, adapter.getItemViewType(position))) {
                final RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(position);
                int top = holder.itemView.getTop();
                if (top != getPaddingTop()) {
                    updateTopItem(position);
                } else {
                    releaseTopItem();
                }
            } else {
                final int pinnedPosition = findPinnedPosition(position);
                if (pinnedPosition >= 0) {
                    updateTopItem(pinnedPosition);
                } else {
                    releaseTopItem();
                }
            }
            int lastViewPosition = layoutManager.findLastVisibleItemPosition();
            if (lastViewPosition < 0) {
                return;
            }


            if (isFooterViewType(adapter, adapter.getItemViewType(lastViewPosition))) {
                final RecyclerView.ViewHolder holder = findViewHolderForAdapterPosition(lastViewPosition);
                int top = holder.itemView.getBottom();
                // E.g. an 800px list with 20px bottom padding releases the bottom once the real
                // footer's bottom is exactly 780.
                if (top != getHeight() - getPaddingBottom()) {
                    updateBottomItem();
                } else {
                    releaseBottomItem();
                }
            } else {
                final int footerPosition = findHeaderPosition(lastViewPosition);
                if (footerPosition >= 0) {
                    updateBottomItem();
                } else {
                    releaseBottomItem();
                }
            }


        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }
    };

    /**
     * Casts without a check, so callers must pass a PinnedAdapter; any other adapter throws
     * ClassCastException.
     */
    public static boolean isHeaderViewType(RecyclerView.Adapter adapter, int itemViewType) {
        return ((PinnedAdapter) adapter).isHeaderType(itemViewType);
    }

    public static boolean isFooterViewType(RecyclerView.Adapter adapter, int itemViewType) {
        return ((PinnedAdapter) adapter).isFooterType(itemViewType);
    }

    /**
     * Gives pinned views first claim on a gesture starting on them, with the top checked before
     * the bottom. While a view is captured, events inside its hit rect go to it. An UP also
     * reaches the list, and a CANCEL ends capture. A vertical move past touchSlop cancels the
     * pinned view and replays the saved DOWN and the current event to the list.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean intercepted = true;
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();

        if (action == MotionEvent.ACTION_DOWN && topTouchedView == null && topItem != null &&
                isInTopHeader(topItem.view, x, y)) {
            topTouchedView = topItem.view;
            topDownPoint.x = x;
            topDownPoint.y = y;
            // An owned copy, so it can be replayed to the list if the gesture becomes a scroll,
            // and recycled in clearTopTouch.
            topDownEvent = MotionEvent.obtain(ev);
        }

        if (action == MotionEvent.ACTION_DOWN && bottomTouchedView == null && bottomItem != null &&
                isInBottomHeader(bottomItem.view, x, y)) {
            bottomTouchedView = bottomItem.view;
            bottomDownPoint.x = x;
            bottomDownPoint.y = y;
            bottomDownEvent = MotionEvent.obtain(ev);
        }

        if (topTouchedView != null) {
            if (isInTopHeader(topTouchedView, x, y)) {
                topTouchedView.dispatchTouchEvent(ev);
            }
            if (action == MotionEvent.ACTION_UP) {
                super.dispatchTouchEvent(ev);
                clearTopTouch();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clearTopTouch();
            } else if (action == MotionEvent.ACTION_MOVE) {
                // E.g. with a 16px slop, a down at y 40 and a move to y 60 exceeds it and hands
                // off to the list.
                if (Math.abs(y - topDownPoint.y) > touchSlop) {
                    final MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    topTouchedView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                    super.dispatchTouchEvent(topDownEvent);
                    super.dispatchTouchEvent(ev);
                    clearTopTouch();
                }
            }
        } else if (bottomTouchedView != null) {
            if (isInBottomHeader(bottomTouchedView, x, y)) {
                // Convert to the bottom view's own frame; a 100px view in an 800px list shifts y
                // by −700, then the shift is undone so the list gets the original coordinates.
                ev.offsetLocation(0, ((float) (bottomTouchedView.getHeight() - getHeight())));
                bottomTouchedView.dispatchTouchEvent(ev);
                ev.offsetLocation(0, -((float) (bottomTouchedView.getHeight() - getHeight())));
            }
            if (action == MotionEvent.ACTION_UP) {
                super.dispatchTouchEvent(ev);
                clearBottomTouch();
            } else if (action == MotionEvent.ACTION_CANCEL) {
                clearBottomTouch();
            } else if (action == MotionEvent.ACTION_MOVE) {
                if (Math.abs(y - bottomDownPoint.y) > touchSlop) {
                    final MotionEvent cancelEvent = MotionEvent.obtain(ev);
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
                    bottomTouchedView.dispatchTouchEvent(cancelEvent);
                    cancelEvent.recycle();

                    super.dispatchTouchEvent(bottomDownEvent);
                    super.dispatchTouchEvent(ev);
                    clearBottomTouch();
                }
            }
        } else {
            intercepted = super.dispatchTouchEvent(ev);
        }

        return intercepted;
    }

    /**
     * Per-edge capture state: the pinned view receiving the gesture, its down point and a DOWN
     * copy; the hit rects are reused on every event.
     */
    private View topTouchedView, bottomTouchedView;
    private final Rect topHitRect = new Rect();
    private final Rect bottomHitRect = new Rect();
    private final PointF topDownPoint = new PointF();
    private final PointF bottomDownPoint = new PointF();
    private MotionEvent topDownEvent, bottomDownEvent;

    /**
     * The view's frame sits at 0,0, so the rect is shifted by topOffset, extended at the bottom by
     * the top padding and narrowed by the side padding; e.g. a 60px view with offset −20 and no
     * padding covers rows −20 to 40.
     */
    private boolean isInTopHeader(View topHeaderView, float x, float y) {
        topHeaderView.getHitRect(topHitRect);
        topHitRect.top += topOffset;
        topHitRect.bottom += topOffset + getPaddingTop();
        topHitRect.left += getPaddingLeft();
        topHitRect.right -= getPaddingRight();
        return topHitRect.contains((int) x, (int) y);
    }

    /**
     * The frame already sits at the list's bottom; e.g. 700 to 800 with bottomOffset 30 becomes
     * 730 to 830 before padding.
     */
    private boolean isInBottomHeader(View bottomHeaderView, float x, float y) {
        bottomHeaderView.getHitRect(bottomHitRect);
        bottomHitRect.top += bottomOffset;
        bottomHitRect.bottom += bottomOffset + getPaddingTop();
        bottomHitRect.left += getPaddingLeft();
        bottomHitRect.right -= getPaddingRight();
        return bottomHitRect.contains((int) x, (int) y);
    }

    private void clearTopTouch() {
        topTouchedView = null;
        if (topDownEvent != null) {
            topDownEvent.recycle();
            topDownEvent = null;
        }
    }

    private void clearBottomTouch() {
        bottomTouchedView = null;
        if (bottomDownEvent != null) {
            bottomDownEvent.recycle();
            bottomDownEvent = null;
        }
    }

}
