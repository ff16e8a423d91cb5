package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.zalmetra.mobileshop.R;

/**
 * Page indicator with one circle per page, spaced three radii apart. The current page is drawn as
 * a filled circle over the others.
 */
public class CircleIndicator extends View {
    private static final int HORIZONTAL = 0;
    private static final int VERTICAL = 1;

    /**
     * All three circle paints are anti-aliased.
     */
    private final Paint pagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean centered;
    private float radius;
    private int currentItem, count, orientation;

    public CircleIndicator(Context context) {
        this(context, null);
    }

    public CircleIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.vpiCirclePageIndicatorStyle);
    }

    public CircleIndicator(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // In the layout editor, resources are not read. The paints keep their defaults and the
        // radius stays 0.
        if (isInEditMode()) {
            return;
        }
        // Load defaults from resources
        Resources res = getResources();
        int defaultPageColor = res.getColor(R.color.default_circle_indicator_page_color);
        int defaultFillColor = res.getColor(R.color.default_circle_indicator_fill_color);
        int defaultOrientation = res.getInteger(R.integer.default_circle_indicator_orientation);
        int defaultStrokeColor = res
                .getColor(R.color.default_circle_indicator_stroke_color);
        float defaultStrokeWidth = res
                .getDimension(R.dimen.default_circle_indicator_stroke_width);
        float defaultRadius = res.getDimension(R.dimen.default_circle_indicator_radius);
        boolean defaultCentered = res.getBoolean(R.bool.default_circle_indicator_centered);

        int mPageColor = defaultPageColor;
        int mFillColor = defaultFillColor;
        int mOrientation = defaultOrientation;
        int mStrokeColor = defaultStrokeColor;
        float mStrokeWidth = defaultStrokeWidth;
        float mRadius = defaultRadius;
        boolean mCentered = defaultCentered;

        centered = mCentered;

        orientation = mOrientation;
        pagePaint.setStyle(Paint.Style.FILL);
        pagePaint.setColor(mPageColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(mStrokeColor);
        strokePaint.setStrokeWidth(mStrokeWidth);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(mFillColor);
        radius = mRadius;
    }

    /**
     * Set whether the circles are centered in the view.
     *
     * @param centered whether the circles are centered
     */
    public void setCentered(boolean centered) {
        this.centered = centered;
        invalidate();
    }

    /**
     * @return Whether or not the circles are centered in the view.
     */
    private boolean isCentered() {
        return this.centered;
    }

    /**
     * Set the color of the unfilled circles.
     *
     * @param pageColor the color of the unfilled circles
     */
    public void setPageColor(int pageColor) {
        pagePaint.setColor(pageColor);
        invalidate();
    }

    /**
     * @return the color of the unfilled circles.
     */
    public int getPageColor() {
        return pagePaint.getColor();
    }

    /**
     * Set the color of the filled circle.
     *
     * @param fillColor the color of the filled circle
     */
    public void setFillColor(int fillColor) {
        fillPaint.setColor(fillColor);
        invalidate();
    }

    /**
     * @return the color of the filled circles.
     */
    public int getFillColor() {
        return fillPaint.getColor();
    }

    /**
     * Set the orientation.
     *
     * @param orientation the new orientation
     */
    public void setOrientation(int orientation) {
        // Any other value throws. A relayout is requested because onMeasure swaps width and height
        // by orientation.
        switch (orientation) {
            case HORIZONTAL:
            case VERTICAL:
                this.orientation = orientation;
                requestLayout();
                break;

            default:
                throw new IllegalArgumentException(
                        "Orientation must be either HORIZONTAL or VERTICAL.");
        }
    }

    /**
     * @return the current orientation
     */
    public int getOrientation() {
        return orientation;
    }

    /**
     * Set the stroke color of the circles.
     *
     * @param strokeColor the stroke color
     */
    public void setStrokeColor(int strokeColor) {
        strokePaint.setColor(strokeColor);
        invalidate();
    }

    /**
     * @return the stroke color of the circles
     */
    public int getStrokeColor() {
        return strokePaint.getColor();
    }

    /**
     * Set the stroke width of the circles.
     *
     * @param strokeWidth the width of the stroke
     */
    public void setStrokeWidth(float strokeWidth) {
        strokePaint.setStrokeWidth(strokeWidth);
        invalidate();
    }

    /**
     * @return the stroke width of the circles
     */
    public float getStrokeWidth() {
        return strokePaint.getStrokeWidth();
    }

    /**
     * Set the radius of the circles.
     *
     * @param radius the radius of the circles
     */
    public void setRadius(float radius) {
        this.radius = radius;
        invalidate();
    }

    /**
     * @return the radius of the circles
     */
    public float getRadius() {
        return radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int count = this.count;
        // With no pages there is nothing to draw, and the index check below is skipped.
        if (count == 0) {
            return;
        }
        // An out-of-range current item is clamped to the last page. setCurrentItem invalidates, so
        // the circles are drawn on the next pass, not this one.
        if (currentItem >= count) {
            setCurrentItem(count - 1);
            return;
        }
        final boolean horizontal = orientation == HORIZONTAL;

        // Sizes along the long axis (Left/Right) and the padding before the short axis (Top)
        final int longSize = horizontal ? getWidth() : getHeight();
        final int paddingLeft = horizontal ? getPaddingLeft() : getPaddingTop();
        final int paddingRight = horizontal ? getPaddingRight() : getPaddingBottom();
        final int paddingTop = horizontal ? getPaddingTop() : getPaddingLeft();
        final float threeRadius = radius * 3;
        final float shortPaddingBefore = radius + paddingTop;
        // Cross-axis centre of the circles, taken from the short-axis size and padding.
        // Example: height 40, no padding, radius 5 gives (40 - 0 - 0 - 10) / 2 + 5 = 20.
        final float longPaddingBefore = (((horizontal ? getHeight() : getWidth()) -
                (horizontal ? getPaddingBottom() : getPaddingRight()) -
                paddingTop - 2*radius)/2) + shortPaddingBefore;
        float dX;// X coordinate for drawing a circle
        float dY;// Y coordinate for drawing a circle

        // Position of the first circle along the long axis
        float iL = paddingLeft + radius;
        if (centered) {
            // Shifts the row so its middle sits in the middle of the padded long axis. Example:
            // width 200, no padding, radius 4, count 5 gives iL = 4 + (100 - 30) = 74, so centres
            // run from 74 to 122 in steps of 12.
            iL += (((longSize - paddingLeft - paddingRight)/2.0f) - (count*threeRadius/2.0f));
        }

        final float deltaP = threeRadius;

        float pageFillRadius = radius;
        // With a positive stroke width, page circles are filled to the inner edge of the stroke and
        // outlined at full radius. With zero stroke, they are filled at full radius and no outline
        // is drawn.
        if (strokePaint.getStrokeWidth() > 0) {
            pageFillRadius = radius - strokePaint.getStrokeWidth()/2.0f;
        }

        float dL;
        // Draw the page circles
        for (int iLoop = 0; iLoop < count; iLoop++) {
            dL = iL + iLoop*deltaP;
            if (horizontal) {
                dX = dL;
                dY = longPaddingBefore;
            } else {
                dX = longPaddingBefore;
                dY = dL;
            }

            // Only paint fill if not completely transparent
            if (pagePaint.getAlpha() > 0) {
                canvas.drawCircle(dX, dY, pageFillRadius, pagePaint);
            }

            // Only paint stroke if the fill radius differs from the circle radius
            if (pageFillRadius != radius) {
                canvas.drawCircle(dX, dY, radius, strokePaint);
            }
        }

        // Draw current page circle after the others so it displays on top
        dL = iL + currentItem*deltaP;
        if (horizontal) {
            dX = dL;
            dY = longPaddingBefore;
        } else {
            dX = longPaddingBefore;
            dY = dL;
        }
        canvas.drawCircle(dX, dY, radius, fillPaint);
    }

    /**
     * Set the number of circles.
     *
     * @param count the new count
     */
    public void setCount(int count) {
        // Changing the count resets the current page to 0. Layout is requested because the
        // measured long-axis size depends on count.
        this.count = count;
        currentItem = 0;
        requestLayout();
    }

    private void setCountInternal(int count){
        this.count = count;
        currentItem = 0;
        requestLayout();
    }

    /**
     * Set the current page of the indicator.
     */
    public void setCurrentItem(int item) {
        // No bounds check here. Values at or above count are clamped by onDraw on the next draw.
        currentItem = item;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // In vertical orientation, the long-axis size from measureWidth becomes the height, and
        // the short-axis size becomes the width.
        if (orientation == HORIZONTAL) {
            setMeasuredDimension(measureWidth(widthMeasureSpec),
                    measureHeight(heightMeasureSpec));
        } else {
            setMeasuredDimension(measureHeight(widthMeasureSpec),
                    measureWidth(heightMeasureSpec));
        }
    }

    /**
     * Determines the width of this view from the circle count
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The width of the view: the exact size of an EXACTLY measureSpec, or limited by an
     * AT_MOST one
     */
    private int measureWidth(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        //Calculate the width according the views count
        result = (int) (getPaddingLeft() + getPaddingRight()
                + (count << 1) * radius + (count + 1) * radius);
        //Respect an EXACTLY or AT_MOST value if that was what is called for by
        // measureSpec
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(result, specSize);
        }
        return result;
    }

    /**
     * Determines the height of this view
     *
     * @param measureSpec A measureSpec packed into an int
     * @return The height of the view, honoring constraints from measureSpec
     */
    private int measureHeight(int measureSpec) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode == MeasureSpec.EXACTLY) {
            //We were told how big to be
            result = specSize;
        } else {
            //Measure the height
            result = (int) (2 * radius + getPaddingTop() + getPaddingBottom() + 10);
            //Respect AT_MOST value if that was what is called for by
            // measureSpec
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }
        return result;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the state was produced by onSaveInstanceState below. Layout is requested because
        // the restored count changes the measured size.
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentItem = savedState.currentItem;
        count = savedState.count;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentItem = currentItem;
        savedState.count = count;
        return savedState;
    }

    /**
     * Carries the current page and the count across state save and restore. Both fields are
     * parcelled as two ints.
     */
    static class SavedState extends BaseSavedState {
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(final Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(final int size) {
                return new SavedState[size];
            }
        };
        int currentItem, count;

        public SavedState(final Parcelable superState) {
            super(superState);
        }

        private SavedState(final Parcel in) {
            super(in);
            // Must read in the same order that writeToParcel writes: currentItem, then count.
            currentItem = in.readInt();
            count = in.readInt();

        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentItem);
            dest.writeInt(count);
        }
    }
}
