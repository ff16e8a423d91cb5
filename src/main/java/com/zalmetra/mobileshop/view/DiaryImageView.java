/*
 * Shows a diary photo as a square with goods tags laid over it, and in dragging mode lets the user
 * drag those tags or tap an empty point. setData loads the photo and builds one DiaryTagView per
 * anchor inside tagContainer, placed by left and top margins that are worked out from the screen
 * width. addAnchor adds further tags and records them in the anchors list, and updateAnchor
 * changes or removes a tag by id. For touches, onInterceptTouchEvent finds the tag under the
 * finger on ACTION_DOWN and takes over the gesture once the finger moves far enough; onTouchEvent
 * then keeps moving that tag and reports a tap on empty space as percentages. Each move writes the
 * tag's new percent position back into its DIARY_ANCHOR.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.view.SquareRelativeLayout;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.splash.SplashImagePath;
import com.zalmetra.mobileshop.common.CategoryDropdown;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DiaryImageView extends SquareRelativeLayout
{
    private static final String TAG = "DiaryImageView";
    /**
     * Read each time setData builds tags and on every touch event, so changing it later does not
     * alter click listeners already set on existing tags.
     */
    private boolean draggingMode = false;
    private OnAnchorClickListener anchorClickListener;
    /**
     * Scaled paging touch slop in pixels: half of it starts a drag, and a tap must stay under the
     * full value.
     */
    private int touchSlop;
    private DIARY_IMAGE diaryImage;
    private List<SplashImagePath> tagList;
    /**
     * Base for computeLeft and computeTop, so tags are placed against the screen width rather than
     * this view's measured width.
     */
    private int screenWidth = 0;
    /**
     * Filled only by addAnchor; tags built by setData are not added here, so getAnchorCount counts
     * only anchors added later.
     */
    private ArrayList<DIARY_ANCHOR> anchors = new ArrayList<>();

    public DiaryImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        tagList = new ArrayList<>();
        inflate(context, R.layout.diary_image_view, this);

        imageDrawee = (SimpleDraweeView) this.findViewById(R.id.draweeView);
        imageView = (ImageView) this.findViewById(R.id.imageView);
        tagContainer = (RelativeLayout) this.findViewById(R.id.tag_container);
        Context con = getContext();
        screenWidth = ToastUtils.getScreenWidth(con);

        ViewConfiguration config = ViewConfiguration.get(con);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
        Log.d(TAG, "touchslop=" + touchSlop);
    }

    /**
     * Reads the screen width and the paging slop again, in the same way the constructor does.
     */
    private void updateTouchSlop()
    {
        Context con = getContext();
        screenWidth = ToastUtils.getScreenWidth(con);

        ViewConfiguration config = ViewConfiguration.get(con);
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(config);
        Log.d(TAG, "touchslop=" + touchSlop);
    }

    /**
     * Takes effect at once for touch handling, but tag clicks and cart display change only when
     * setData or populateTags runs again.
     */
    public void setIsDraggingMode(boolean draggingMode)
    {
        this.draggingMode = draggingMode;
    }

    public void setImageBitmap(Bitmap bmp)
    {
        imageView.setVisibility(View.VISIBLE);
        imageView.setImageBitmap(bmp);
    }

    /**
     * Expects the drawable set by setImageBitmap; any other drawable type fails the cast.
     */
    public Bitmap getImageBitmap()
    {
        BitmapDrawable dra = (BitmapDrawable) imageView.getDrawable();
        return dra.getBitmap();
    }

    public int getAnchorCount()
    {
        return anchors.size();
    }

    /**
     * Returns the field itself, so callers see and can change the same list that updateAnchor
     * edits.
     */
    public ArrayList<DIARY_ANCHOR> getAnchors()
    {
        return anchors;
    }

    /**
     * onAnchorClick comes from tags added by addAnchor; onPositionClick comes from a tap on empty
     * space in dragging mode, with 0 to 100 percent of the view's size.
     */
    public interface OnAnchorClickListener
    {
        public void onAnchorClick(DIARY_ANCHOR anchor);

        public void onPositionClick(int x_percent, int y_percent);
    }

    public void setOnAnchorClickListener(OnAnchorClickListener listener)
    {
        this.anchorClickListener = listener;
    }

    private SimpleDraweeView imageDrawee;
    private ImageView imageView;

    /**
     * A null image keeps the earlier diaryImage and rebuilds its tags without loading the photo
     * again. Each tag carries its anchor as the View tag, which the click handler and moveTag read
     * back. The cart shows only outside dragging mode, and a click opens goods detail only outside
     * dragging mode and when CategoryDropdown.isValid accepts the goods.
     */
    public void setData(DIARY_IMAGE image)
    {
        if (image != null)
        {
            diaryImage = image;
            imageDrawee.setImageURI(Uri.parse(diaryImage.photo.url));
        }
        tagContainer.removeAllViews();
        if (diaryImage.anchors != null)
        {
            for (DIARY_ANCHOR anchor : diaryImage.anchors)
            {
                DiaryTagView tag = new DiaryTagView(getContext());
                if (!draggingMode)
                {// 不是拖动标签模式
                    tag.setShowCart(true);
                }
                tag.setTag(anchor);
                tag.setData(anchor);
                // The tag's position lives in its left and top margins inside the container, and
                // moveTag later changes those same margins.
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);

                lp.leftMargin = tag.computeLeft(screenWidth);
                lp.topMargin = tag.computeTop(screenWidth);

                tagContainer.addView(tag, lp);

                if (!draggingMode && CategoryDropdown.isValid(anchor.goods))
                {
                    tag.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Reads the anchor back from the clicked view, so each listener opens
                            // the goods of its own tag.
                            DIARY_ANCHOR anchor = (DIARY_ANCHOR) v.getTag();
                            GoodsDetailActivity.launch(getContext(), anchor.goods.goodsId);
                        }
                    });
                }
            }
        }
    }

    /**
     * Does the same tag rebuild as setData but leaves the photo and diaryImage as they are.
     */
    private void populateTags()
    {
        tagContainer.removeAllViews();
        if (diaryImage.anchors != null)
        {
            for (DIARY_ANCHOR anchor : diaryImage.anchors)
            {
                DiaryTagView tag = new DiaryTagView(getContext());
                if (!draggingMode)
                {
                    tag.setShowCart(true);
                }
                tag.setTag(anchor);
                tag.setData(anchor);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
                lp.leftMargin = tag.computeLeft(screenWidth);
                lp.topMargin = tag.computeTop(screenWidth);

                tagContainer.addView(tag, lp);

                if (!draggingMode && CategoryDropdown.isValid(anchor.goods))
                {
                    tag.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            DIARY_ANCHOR anchor = (DIARY_ANCHOR) v.getTag();
                            GoodsDetailActivity.launch(getContext(), anchor.goods.goodsId);
                        }
                    });
                }
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);
    }

    private RelativeLayout tagContainer;

    /**
     * Handle dragging of the tag view and edit mode In edit mode you can drag
     * the tag view around In non-edit mode, the TagView handles it's own events
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (!draggingMode)
        {
            return super.onInterceptTouchEvent(ev);
        }
        final int action = ev.getAction();
        // endDrag clears state only if a drag had begun; a tag that was touched but never moved
        // keeps isTagTouched until the next ACTION_DOWN resets it.
        if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP)
        {
            // We've finished a drag, set to null
            Log.v(TAG, "Intercept done!");
            endDrag();
            return false;
        }
        // After DOWN, an active drag takes every event, and a gesture that began off every tag is
        // left to the children.
        if (action != MotionEvent.ACTION_DOWN)
        {
            // If we're dragging, intercept event
            if (isDragging)
            {
                Log.v(TAG, "Intercept returning true!");
                return true;
            }

            // Else no tag is under the touch, don't handle
            if (!isTagTouched)
            {
                Log.v(TAG, "Intercept returning false!");
                return false;
            }
        }
        switch (action)
        {
            case MotionEvent.ACTION_DOWN:
            {
                downX = ev.getX();
                downY = ev.getY();
                lastX = downX;
                lastY = downY;
                int childCount = tagContainer.getChildCount();
                // Reset on every DOWN, then set by the first child tag whose bounds hold the
                // point; the loop stops at that tag.
                isTagTouched = false;
                for (int i = 0; i < childCount; i++)
                {
                    View tagView = tagContainer.getChildAt(i);
                    if (tagView instanceof DiaryTagView)
                    {
                        float x = ev.getX();
                        float y = ev.getY();

                        // Compares the event's coordinates, taken relative to this view, with the
                        // tag's bounds inside tagContainer.
                        isTagTouched = isPointInView(x, y, tagView);
                        if (isTagTouched)
                        {
                            currentTag = (DiaryTagView) tagView;
                            break;
                        }
                    }
                }
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float newX = ev.getX();
                float newY = ev.getY();
                // dx is last minus new, so a finger moving right gives a negative dx, and moveTag
                // subtracts it, which moves the tag right.
                float dx = lastX - newX;
                float dy = lastY - newY;
                float diff = Math.max(Math.abs(dx), Math.abs(dy));
                if (AppConfig.DEBUG)
                {
                    Log.d(TAG, "onInterceptTouchEvent diff=" + diff + "  dx=" + dx + "  dy=" + dy);
                }
                // With a touchSlop of 16 the threshold is 8 px, so a 9 px move on either axis
                // starts the drag. lastX and lastY change only once this is passed, so smaller
                // moves add up against the last applied point.
                if (diff > touchSlop * 0.5)
                {
                    // Surpassed slop distance!
                    Log.v(TAG, "Starting drag!");
                    isDragging = true;
                    lastX = newX;
                    lastY = newY;
                    moveTag(dx, dy);
                }
                break;
            }
        }
        // Once true, later events of the gesture go to this view's onTouchEvent instead of the
        // children.
        return isDragging;
    }

    private DiaryTagView currentTag;

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        if (!draggingMode)
        {// 不是编辑标签模式
            return super.onTouchEvent(ev);
        }
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        switch (action)
        {
            case MotionEvent.ACTION_UP:
            {
                Log.d(TAG, "diaryImageView ontouchevent action up");
                // A tap counts only when the gesture did not start on a tag and the finger lifts
                // within the slop of the DOWN point. On a 1080 by 1080 view, a tap at (540, 270)
                // gives 50 and 25, with integer division dropping any fraction.
                if (!isTagTouched && isWithinTapSlop(x, y))
                {
                    int x_percent = x * 100 / getWidth();
                    int y_percent = y * 100 / getHeight();
                    if (anchorClickListener != null)
                    {
                        anchorClickListener.onPositionClick(x_percent, y_percent);
                    }
                }
                endDrag();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                if (isDragging)
                {
                    float newX = ev.getX();
                    float newY = ev.getY();
                    float dx = lastX - newX;
                    float dy = lastY - newY;
                    lastX = newX;
                    lastY = newY;
                    moveTag(dx, dy);
                    if (AppConfig.DEBUG)
                    {
                        Log.d(TAG, "onTouchEvent dx=" + dx + "  dy=" + dy);
                    }
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            {
                endDrag();
                break;
            }
        }
        // Returning true in dragging mode keeps this view getting the rest of the gesture,
        // including the UP that the tap check needs.
        return true;
    }

    /**
     * Returns whether a drag was active; with no drag it leaves isTagTouched and currentTag
     * unchanged.
     */
    private boolean endDrag()
    {
        if (isDragging)
        {
            isTagTouched = false;
            isDragging = false;
            currentTag = null;
            return true;
        }
        return false;
    }

    private boolean isWithinTapSlop(int x, int y)
    {
        // Strict on both axes and measured in pixels from the DOWN point.
        return Math.abs(downX - x) < touchSlop && Math.abs(downY - y) < touchSlop;
    }

    private static boolean isPointInView(float x, float y, View view)
    {
        // Edges count as inside.
        return view.getTop() <= y && view.getLeft() <= x && view.getRight() >= x && view.getBottom() >= y;
    }

    /**
     * lastX and lastY hold the point of the last applied move; downX and downY hold the DOWN point
     * for the tap test.
     */
    private float lastX;
    private float lastY;
    private float downX;
    private float downY;

    // Moved pixels
    private void moveTag(final float dx, final float dy)
    {
        // Subtracting a float from the int margin truncates the result, so a margin of 100 with dx
        // of -3.7 becomes 103. The margin is then clamped to 0 at the left and top, and to the
        // view's size minus the tag's size at the right and bottom.
        LayoutParams lp = (LayoutParams) currentTag.getLayoutParams();
        lp.leftMargin -= dx;
        lp.topMargin -= dy;
        if (lp.leftMargin <= 0)
        {
            lp.leftMargin = 0;
        }
        if (lp.topMargin <= 0)
        {
            lp.topMargin = 0;
        }
        if (lp.leftMargin + currentTag.getWidth() >= getWidth())
        {
            lp.leftMargin = getWidth() - currentTag.getWidth();
        }
        if (lp.topMargin + currentTag.getHeight() >= getHeight())
        {
            lp.topMargin = getHeight() - currentTag.getHeight();
        }
        currentTag.setLayoutParams(lp);
        DIARY_ANCHOR anchor = (DIARY_ANCHOR) currentTag.getTag();
        // Turns the clamped margins back into the anchor's x and y through the tag's percentX and
        // percentY, so the data follows the drag.
        anchor.x = currentTag.percentX(getWidth(), lp.leftMargin);
        anchor.y = currentTag.percentY(getHeight(), lp.topMargin);
    }

    /**
     * isDragging is true once movement passed half the slop; isTagTouched is true when the last
     * DOWN landed on a tag.
     */
    private boolean isDragging;
    private boolean isTagTouched;

    /**
     * Does nothing for a null anchor. The tag shows no cart, and its click always goes to the
     * listener's onAnchorClick whatever the mode. The anchor object is shared by the view tag and
     * the anchors list, so later edits show in both.
     */
    public final void addAnchor(DIARY_ANCHOR anchor)
    {
        if (anchor != null)
        {
            final DiaryTagView tag = new DiaryTagView(getContext());
            tag.setData(anchor);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(0, 0);
            lp.leftMargin = tag.computeLeft(screenWidth);
            lp.topMargin = tag.computeTop(screenWidth);

            tagContainer.addView(tag, lp);
            tag.setTag(anchor);
            tag.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    DIARY_ANCHOR anchor = (DIARY_ANCHOR) v.getTag();
                    if (anchorClickListener != null)
                    {
                        anchorClickListener.onAnchorClick(anchor);
                    }
                }
            });
            anchors.add(anchor);
        }
    }

    /**
     * Matches the first tag whose anchor id equals the given id; if none matches, nothing changes.
     * Empty tags remove both the tag and its list entry. Otherwise tags and goods are copied into
     * the stored anchor and its position is kept.
     */
    public final void updateAnchor(DIARY_ANCHOR anchor)
    {
        int childCount = tagContainer.getChildCount();
        for (int i = 0; i < childCount; i++)
        {
            View child = tagContainer.getChildAt(i);
            if (child instanceof DiaryTagView)
            {
                DIARY_ANCHOR anchorTemp = (DIARY_ANCHOR) (child.getTag());
                // Matches on id.equals, so the stored anchor's id must not be null.
                if (anchorTemp.id.equals(anchor.id))
                {
                    if (anchor.tags.size() == 0)
                    {
                        tagContainer.removeView(child);
                        // Removes the same object the view carries, which for tags from addAnchor
                        // is the one held in the list.
                        anchors.remove(anchorTemp);
                    }
                    else
                    {
                        ((DiaryTagView) child).setData(anchor);
                        //更新内存
                        anchorTemp.tags = anchor.tags;
                        // Updates the stored anchor in place, so its x and y stay as they were and
                        // getAnchors shows the new tags and goods.
                        anchorTemp.goods = anchor.goods;
                    }

                    child.invalidate();
                    break;

                }
            }
        }
    }

}
