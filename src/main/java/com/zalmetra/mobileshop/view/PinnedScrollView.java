/*
 * Lays out a header child above a body child and scrolls the whole group vertically, so the header
 * slides up until only topPadding of it remains; after that, vertical drags go to the body.
 * dispatchTouchEvent decides, move by move, whether a gesture scrolls this view or reaches the
 * children, using canScroll against the range from getScrollRange. The scrolling itself goes
 * through doScrollY, which clamps the position and reports progress to the PinnedScrollListener.
 * On release, fling starts the Scroller, and computeScroll feeds its positions back through
 * doScrollY. Once a child calls requestDisallowInterceptTouchEvent(true), the later moves of that
 * gesture bypass this view.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

/**
 * A view group with two children. Scrolling moves the first child out of
 * view until only the top padding is left, keeping the second child below it.<br>
 * Note: the second child can implement {@link ScrollableChild} to stop the
 * scrolling.
 *
 */
public class PinnedScrollView extends LinearLayout {

	private static final String LOG_TAG = "PinnedScrollView";

	private int lastFlingVelocity;

	/**
	 * Set when a mostly vertical move passes touchSlop, and cleared when canScroll refuses, the
	 * finger lifts or the gesture is cancelled; while it is true, moves scroll this view instead
	 * of reaching the children.
	 */
	private boolean isBeingDragged = false;

	/**
	 * Position of the last motion event.
	 */
	private int lastMotionX;
	private int lastMotionY;

	private Scroller scroller;
	private static final int INVALID_POINTER_ID = -1;
	/**
	 * The pointer whose y drives the drag; it changes when another finger goes down or the tracked
	 * finger lifts, and is reset to INVALID_POINTER_ID when a drag ends on release or cancel.
	 */
	private int activePointerId = INVALID_POINTER_ID;

	private int touchSlop;
	private int maximumFlingVelocity;

	/**
	 * Height of the header that stays visible when fully scrolled; the scroll range is the header
	 * height minus this, and the body is measured with this much less height.
	 */
	private int topPadding = 0;
	/**
	 * Mirrors the last value a child passed to requestDisallowInterceptTouchEvent; it is cleared
	 * on each ACTION_DOWN, and while it is true every ACTION_MOVE goes straight to the children.
	 */
	private boolean disallowIntercept = false;
	/** The children were sent a cancel when this view took the current gesture for its own scroll. */
	private boolean childrenCancelled;

	private PinnedScrollListener scrollListener;
	/**
	 * Collects events for the fling velocity; endDrag and a child's disallow request recycle it
	 * and set it to null, so dispatchTouchEvent obtains a new one lazily.
	 */
	private VelocityTracker velocityTracker;

	private int minimumFlingVelocity;

	public void setOnScrollListener(PinnedScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}

	public PinnedScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOrientation(LinearLayout.VERTICAL);
		initScroller();
	}

	/**
	 * Touch slop and fling velocity limits come from ViewConfiguration, so the thresholds scale
	 * with screen density; FOCUS_AFTER_DESCENDANTS gives focus to this view only when no
	 * descendant takes it.
	 */
	private void initScroller() {
		scroller = new Scroller(getContext());
		setFocusable(true);
		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);

		ViewConfiguration configuration = ViewConfiguration.get(getContext());
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	public PinnedScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Set the padding value when the first child need to occupy some area at
	 * the top.
	 *
	 */
	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
		// A new layout is needed because the body's measured height depends on topPadding.
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		View headerView = getChildAt(0);
		View bodyView = getChildAt(1);

		int height = MeasureSpec.getSize(heightMeasureSpec);
		measureChild(headerView, widthMeasureSpec, heightMeasureSpec << 1);

		// The body gets the parent spec minus topPadding, so with an exact height of 1000 px and
		// topPadding 100, a MATCH_PARENT body measures 900 px and fills what is left below the
		// pinned strip once the header is fully scrolled.
		LayoutParams bodyLp = (LayoutParams) bodyView.getLayoutParams();
		int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), bodyLp.width);
		int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
				topPadding, bodyLp.height);
		bodyView.measure(childWidthMeasureSpec, childHeightMeasureSpec);

		setMeasuredDimension(widthMeasureSpec, headerView.getMeasuredHeight()
				+ childHeightMeasureSpec);
	}

	@Override
	protected void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
		// Applies the same topPadding deduction to the body as onMeasure, for callers of
		// measureChildren.
		View headerView = getChildAt(0);
		View bodyView = getChildAt(1);

		measureChild(headerView, widthMeasureSpec, heightMeasureSpec);
		LayoutParams bodyLp = (LayoutParams) bodyView.getLayoutParams();
		int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), bodyLp.width);
		int childHeightMeasureSpec = getChildMeasureSpec(heightMeasureSpec,
				topPadding, bodyLp.height);
		bodyView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
	}

	/**
	 * Measures a child against the parent specs minus the horizontal padding and topPadding, the
	 * same rule onMeasure uses for the body.
	 */
	private void measureChildWithPadding(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		final LayoutParams lp = (LayoutParams) child.getLayoutParams();
		int widthMeasureSpec = getChildMeasureSpec(parentWidthMeasureSpec,
				getPaddingLeft() + getPaddingRight(), lp.width);
		int heightMeasureSpec = getChildMeasureSpec(parentHeightMeasureSpec,
				topPadding, lp.height);
		child.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		/*
		 * Vertical drags scroll this view while the first child can still move;
		 * everything else is passed on to the children.
		 */

		if (velocityTracker == null) {
			// The tracker is created again here after endDrag or a disallow request has set it to
			// null.
			velocityTracker = VelocityTracker.obtain();
		}

		// This copy is what the velocity tracker receives at the end; each early return recycles
		// it, so moves handed to the children that way never reach the tracker.
		MotionEvent trackedEvent = MotionEvent.obtain(event);

		final int action = event.getActionMasked();

		int offsetX = 0;
		int offsetY = 0;
		trackedEvent.offsetLocation(offsetX, offsetY);

		switch (action) {
			case MotionEvent.ACTION_DOWN: {
				// With no children the gesture is refused at its first event, so the rest of it
				// isn't delivered here.
				if (getChildCount() == 0) {
					trackedEvent.recycle();
					return false;
				} else {
					isBeingDragged = !scroller.isFinished();

					if (isBeingDragged) {
						final ViewParent parent = getParent();
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}
					}


					// A touch during a fling doesn't count as a drag; a new drag starts only when
					// the slop test in ACTION_MOVE passes.
					isBeingDragged = false;

					/*
					 * If being flinged and user touches, stop the fling. isFinished
					 * will be false if being flinged.
					 */
					if (!scroller.isFinished()) {
						scroller.abortAnimation();
					}

					// Remember where the motion event started
					lastMotionX = (int) event.getX();
					lastMotionY = (int) event.getY();

					activePointerId = event.getPointerId(0);
					// These are reset before the down goes to the children, so a disallow request
					// a child makes while handling this down carries into the moves.
					disallowIntercept = false;
					childrenCancelled = false;
					// The children always see the down, so presses and taps on them work until a
					// drag takes over.
					super.dispatchTouchEvent(event);
				}
				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// A child that asked not to be intercepted receives the moves directly; if that
				// dispatch throws IllegalArgumentException, the move falls through to the handling
				// below.
				if (disallowIntercept) {
					try {
						boolean handled = super.dispatchTouchEvent(event);
						trackedEvent.recycle();
						return handled;
					} catch (IllegalArgumentException e) {
						// ignored
					}
				}

				final int pointerIndex = event.findPointerIndex(activePointerId);
				// An index of -1 means the tracked pointer isn't in this event, so the move is
				// dropped, though it is still recorded for velocity.
				if (pointerIndex == -1) {
					Log.e(LOG_TAG, "Invalid pointerId=" + activePointerId
							+ " in onTouchEvent");
					break;
				}

				final int y = (int) event.getY(pointerIndex);
				final int x = (int) event.getX(pointerIndex);
				int deltaY = y - lastMotionY;
				// lastMotionX is only set on ACTION_DOWN, and lastMotionY only advances once
				// dragging, so before a drag both deltas measure the total travel since the finger
				// went down.
				int deltaX = x - lastMotionX;

				LogUtil.d("TAG", "onTouch move deltaY=" + deltaY + "  deltaX =" + deltaX + "  mIsBeingDragged=" + isBeingDragged);

				// A drag starts only when vertical travel exceeds touchSlop and also exceeds
				// horizontal travel; the slop is then taken off so the content doesn't jump, for
				// example deltaY 30 with a slop of 8 scrolls by 22.
				if (!isBeingDragged && Math.abs(deltaY) > touchSlop && Math.abs(deltaY) > Math.abs(deltaX)) {
					final ViewParent parent = getParent();
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					isBeingDragged = true;

					if (deltaY > 0) {
						deltaY -= touchSlop;
					} else {
						deltaY += touchSlop;
					}
				}

				if (isBeingDragged) {
					// Scroll to follow the motion event
					lastMotionY = y;

					final int oldY = getScrollY();
					final int range = getScrollRange();

					// When this view can't move in this direction, the drag ends and the move goes
					// to the children; if they were cancelled earlier, a synthetic ACTION_DOWN
					// first starts a fresh gesture for them, so the body can keep scrolling under
					// the same finger.
					if (!canScroll(deltaY)) {
						velocityTracker.clear();
						isBeingDragged = false;
						if (childrenCancelled) {
							// The children lost the gesture to the drag: it starts again for them here.
							childrenCancelled = false;
							MotionEvent downEvent = MotionEvent.obtain(event);
							downEvent.setAction(MotionEvent.ACTION_DOWN);
							super.dispatchTouchEvent(downEvent);
							downEvent.recycle();
						}
						try {
							boolean handled = super.dispatchTouchEvent(event);
							trackedEvent.recycle();
							return handled;
						} catch (IllegalArgumentException e) {
							// ignored
						}
					}

					// This view takes the gesture, so no child stays pressed or fires a long press.
					if (!childrenCancelled) {
						childrenCancelled = true;
						MotionEvent cancelEvent = MotionEvent.obtain(event);
						cancelEvent.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(cancelEvent);
						cancelEvent.recycle();
					}

					// A positive deltaY (finger moving down) lowers the scroll position and brings
					// the header back, and a negative one pushes it up.
					doScrollY(deltaY);
				} else {
					try {
						boolean handled = super.dispatchTouchEvent(event);
						trackedEvent.recycle();
						return handled;
					} catch (IllegalArgumentException e) {
						// ignored
					}
				}
				break;
			}

			case MotionEvent.ACTION_UP: {
				if (isBeingDragged) {
					final VelocityTracker velocityTracker = this.velocityTracker;
					// A unit of 1000 gives pixels per second, capped at maximumFlingVelocity.
					velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
					int initialVelocity = (int) velocityTracker.getYVelocity(activePointerId);


					if (getChildCount() > 0 && (Math.abs(initialVelocity) > minimumFlingVelocity)) {
						// The finger velocity is negated because the scroll position grows as
						// content moves up: an upward flick of -3000 starts a fling at +3000.
						fling(-initialVelocity);
					}

					activePointerId = INVALID_POINTER_ID;
					endDrag();
				} else {
					// With no drag active, the release goes to the children so their click
					// handling completes.
					try {
						super.dispatchTouchEvent(event);
					} catch (IllegalArgumentException e) {
						// ignored
					}
				}
				break;
			}

			case MotionEvent.ACTION_CANCEL: {
				// A cancel during a drag only ends the drag, because the children were already
				// sent their own cancel when the drag took the gesture.
				if (isBeingDragged && getChildCount() > 0) {
					activePointerId = INVALID_POINTER_ID;
					endDrag();
				} else {
					super.dispatchTouchEvent(event);
				}
				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = event.getActionIndex();
				// The new finger takes over the drag from its own position, so lastMotionY is
				// reset to avoid a jump; this event isn't passed to the children.
				lastMotionY = (int) event.getY(index);
				activePointerId = event.getPointerId(index);
				break;
			}

			case MotionEvent.ACTION_POINTER_UP:
				// The shift and mask take the pointer index out of the action, as getActionIndex
				// does.
				final int pointerIndex = (event.getAction() >> 8) & 0xff;
				if (event.getPointerId(pointerIndex) == activePointerId) {
					// This was our active pointer going up. Choose a new
					// active pointer and adjust accordingly.
					final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
					// The pointer taken over is at index 0, or 1 when index 0 is the one lifting;
					// the velocity is cleared because its samples came from the other finger.
					lastMotionY = (int) event.getY(newPointerIndex);
					activePointerId = event.getPointerId(newPointerIndex);
					if (velocityTracker != null) {
						velocityTracker.clear();
					}
				}
				// Reads the active pointer's position again, so the next move's delta starts from
				// here whether or not the pointer changed.
				lastMotionY = (int) event.getY(event.findPointerIndex(activePointerId));
				break;
		}

		// Every event that gets here is recorded, and true is returned so this view keeps
		// receiving the rest of the gesture.
		if (velocityTracker != null) {
			velocityTracker.addMovement(trackedEvent);
		}
		trackedEvent.recycle();
		return true;
	}

	/**
	 * Clamps the new position into 0..getScrollRange; for example oldY 50 and deltaY 80 give -30,
	 * which becomes 0. When the position is already 0 the method returns before notifying, but at
	 * the bottom the listener is still told even when nothing moves.
	 */
	private void doScrollY(int deltaY) {
		LogUtil.d("TAG", "doScrollY  delta=" + deltaY);

		final int oldY = getScrollY();
		int newScrollY = oldY - deltaY;

		final int top = 0;

		if (newScrollY <= top) {
			if (oldY == top) {
				return;
			}
			newScrollY = top;
		}

		int bottom = getScrollRange();
		if (newScrollY > bottom) {
			newScrollY = bottom;
		}

		if (scrollListener != null) {
			// Progress is position over range, so a range of 400 and a position of 100 report
			// 0.25; 0 means the header is fully shown, and 1 means only topPadding of it remains.
			scrollListener.onScroll((float) newScrollY / (float) bottom);
		}

		scrollTo(0, newScrollY);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		// While the scroller is running, the position is left to computeScroll; otherwise it is
		// applied directly, and the scrollbars are woken either way.
		if (!scroller.isFinished()) {
			getScrollY();
		} else {
			super.scrollTo(scrollX, scrollY);
		}
		awakenScrollBars();
	}

	private int getScrollRange() {
		int scrollRange = 0;
		if (getChildCount() > 0) {
			View headerView = getChildAt(0);
			// For example, a header of 500 px with topPadding 120 gives 380; without children the
			// range is 0.
			scrollRange = headerView.getHeight() - topPadding;
		}
		return scrollRange;
	}

	/**
	 * Performs the same pointer handover as the ACTION_POINTER_UP case in dispatchTouchEvent,
	 * without the final re-read of lastMotionY.
	 */
	private void handleSecondaryPointerUp(MotionEvent ev) {
		final int pointerIndex = (ev.getAction() >> 8) & 0xff;
		final int pointerId = ev.getPointerId(pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			lastMotionY = (int) ev.getY(newPointerIndex);
			activePointerId = ev.getPointerId(newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Leaves an empty tracker, reusing an existing one; ensureVelocityTracker below only creates
	 * one when none exists.
	 */
	private void prepareVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
	}

	private void ensureVelocityTracker() {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	/**
	 * Y bounds of minus and plus the view height let the scroller run past the scroll range, and
	 * computeScroll sends each step through doScrollY, which clamps it.
	 */
	private void fling(int velocityY) {

		if (getChildCount() > 0) {
			int height = getHeight();
			scroller.fling(0, getScrollY(), 0, velocityY, 0, 0, -height, height);
			postInvalidateOnAnimation();
		}
	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		if (scroller.computeScrollOffset()) {
			final int oldY = getScrollY();
			final int x = scroller.getCurrX();
			final int y = scroller.getCurrY();
			LogUtil.d(LOG_TAG, "computeScroll  oldY=" + oldY + "  y=" + y);

			if (oldY != y) {
				final int range = getScrollRange();
				final int overscrollMode = getOverScrollMode();

				// Passing oldY - y makes doScrollY land on the scroller's y, clamped to the range.
				int delta = oldY - y;

				doScrollY(delta);
			}
			postInvalidateOnAnimation();
		}
	}

	private void endDrag() {
		isBeingDragged = false;

		recycleVelocityTracker();
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// A child calling this with true drops the velocity tracker, so earlier samples don't feed
		// a later fling; the request is passed up to the ancestors before the flag is stored.
		if (disallowIntercept) {
			recycleVelocityTracker();
		}
		LogUtil.d("TAG", "requestDisallowInterceptTouchEvent " + disallowIntercept);
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
		this.disallowIntercept = disallowIntercept;
	}

	/**
	 * Inside the range, either direction may scroll; at 0, only a negative deltaY may, and at or
	 * past maxScroll only a positive one. For example, with maxScroll 400 and a position of 400,
	 * deltaY -10 would give 410, so it returns false and the move goes to the body. A positive
	 * deltaY is refused outright when the second child is a ScrollableChild whose isAtBottom
	 * returns true.
	 */
	private boolean canScroll(int deltaY) {
		if (deltaY > 0) {
			View bodyView = getChildAt(1);
			boolean atBottom = false;
			if (bodyView instanceof ScrollableChild) {
				atBottom = ((ScrollableChild) bodyView).isAtBottom();
			}
			if (atBottom) {
				return false;
			}
		}

		int maxScroll = getChildAt(0).getHeight() - topPadding;
		final int oldY = getScrollY();

		LogUtil.d("TAG", "canScroll mScrollY=" + oldY + "  deltaY=" + deltaY);
		if (oldY > 0 && oldY < maxScroll) {
			return true;
		} else if (oldY == 0) {
			return (oldY - deltaY > 0) ? true : false;
		} else if (oldY >= maxScroll) {
			return (oldY - deltaY < maxScroll) ? true : false;
		}
		return false;
	}

	private boolean canScrollDown() {
		int topViewHeight = getChildAt(0).getHeight();
		// True while the header height minus the scroll position is larger than
		// ToastUtils.dp2px(context, 48).
		boolean rv = topViewHeight - ToastUtils.dp2px(getContext(), 48) - getScrollY() > 0;
		return rv;
	}

	private boolean isSecondChildAtBottom() {
		View bodyView = getChildAt(1);
		// A second child that doesn't implement ScrollableChild counts as not at the bottom.
		if (bodyView instanceof ScrollableChild) {
			return ((ScrollableChild) bodyView).isAtBottom();
		}
		return false;
	}

	@Override
	public int computeVerticalScrollRange() {
		return getScrollRange();
	}

	@Override
	public int computeVerticalScrollOffset() {
		return getScrollY();
	}

	/**
	 * Implemented by the second child to report its scroll state.
	 *
	 */
	public interface ScrollableChild {
		boolean isAtTop();

		boolean isAtBottom();
	}

	public interface PinnedScrollListener {
		void onScroll(float progress);
	}
}
