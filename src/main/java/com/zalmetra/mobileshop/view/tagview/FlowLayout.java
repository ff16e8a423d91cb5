/*
 * Lays out children one after another along a line and starts a new line when the next child would
 * pass the available length. Orientation 0 flows left to right in rows; any other value flows top
 * to bottom in columns. onMeasure measures each visible child, works out its position and stores
 * it in the child's LayoutParams. onLayout then only places children at those stored positions, so
 * it depends on a measure pass having run first. Spacing comes from a child's own margins or from
 * the layout-wide attributes, breakLine forces a new line, and debugDraw overlays markers that
 * show the spacing.
 */
package com.zalmetra.mobileshop.view.tagview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;

public class FlowLayout extends ViewGroup {
   private static int defaultMargin;
   private static int defaultOrientation = 1;

   /**
    * These are pixel values. A child uses them only when its LayoutParams has no margin of its
    * own.
    */
   private int horizontalSpacing = 0;
   private int verticalSpacing = 0;
   /**
    * 0 means horizontal rows; any other value means vertical columns.
    */
   private int orientation = 0;
   private boolean debugDraw = false;

    /**
     * Children added without params, such as the tag views added by TagListView, get WRAP_CONTENT
     * in both directions.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
      return new LayoutParams();
   }

    /**
     * Per-child settings: spacing overrides, a forced line break, and the position that onMeasure
     * computes.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
      /**
       * This sentinel means no per-child spacing; hasHorizontalMargin and hasVerticalMargin
       * compare against it.
       */
      private static int UNSET_VALUE = -1;

        /**
         * left and top are written by setPosition during onMeasure and already include the
         * parent's padding. onLayout uses them directly.
         */
        private int left;
        private int top;

        private int horizontalMargin = UNSET_VALUE;
        private int verticalMargin = UNSET_VALUE;

        // FlowLayout specific layout parameters
      private boolean breakLine = false;

        public LayoutParams() {
         super(WRAP_CONTENT, WRAP_CONTENT);
      }

        public LayoutParams(Context context, AttributeSet attrs) {
         super(context, attrs);

            readAttributes(context, attrs);
      }

        /**
         * Only width and height carry over; both margins stay unset and breakLine stays false.
         */
        public LayoutParams(ViewGroup.LayoutParams params) {
         super(params);
      }

        public final boolean hasHorizontalMargin() {
         return horizontalMargin != UNSET_VALUE;
      }

        public final boolean hasVerticalMargin() {
         return verticalMargin != UNSET_VALUE;
      }

        public final void setPosition(int left, int top) {
         this.left = left;
         this.top = top;
      }

        private void readAttributes(Context context, AttributeSet attrs) {
            // Attribute indices are positions in the FlowLayout_LayoutParams styleable: 0 is
            // breakLine, 1 is the horizontal margin, 2 is the vertical margin.
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout_LayoutParams);

            try {
            horizontalMargin = a.getDimensionPixelSize(1, UNSET_VALUE);
            verticalMargin = a.getDimensionPixelSize(2, UNSET_VALUE);

            breakLine = a.getBoolean(0, false);
        } finally {
            // Recycling in finally releases the TypedArray even if a read throws.
            a.recycle();
        }
      }
   }

    /**
     * Children inflated from XML get FlowLayout params, so they can carry their own margins and
     * breakLine.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
      return new LayoutParams(getContext(), attrs);
   }

    /**
     * Because checkLayoutParams rejects foreign params, the framework converts them here, which
     * keeps only width and height.
     */
    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
      return new LayoutParams(params);
   }

    public FlowLayout(Context context) {
      super(context);

        // The one-argument constructor passes null attrs, so the defaults given in readAttributes
        // apply.
        readAttributes(context, null);
   }

    public FlowLayout(Context context, AttributeSet attrs) {
      super(context, attrs);

        readAttributes(context, attrs);
   }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

        readAttributes(context, attrs);
   }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both sizes exclude padding, so line wrapping compares against the content area only.
        int myWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
        int myHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();

        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int sizeBasedOnOrientation = 0;
        int modeBasedOnOrientation = 0;

        // Only the size and mode along the flow direction matter for wrapping.
        if (orientation == 0) {
            sizeBasedOnOrientation = myWidth;
            modeBasedOnOrientation = widthMode;
        } else {
            sizeBasedOnOrientation = myHeight;
            modeBasedOnOrientation = heightMode;
        }

        // Thickest child on the current line, plus the spacing across lines.
        int lineThicknessWithSpacing = 0;
        // Thickest child on the current line.
        int lineThickness = 0;
        // Position along the current line where the next child starts.
        int lengthUsed = 0;
        // Offset of the current line across the flow direction.
        int secondaryLengthSum = 0;
        // Longest line so far.
        int largestLength = 0;
        // Offset of the current line plus its thickness.
        int secondaryTotal = 0;

        final int count = getChildCount();

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);

            // GONE children take no space and are not positioned. onLayout still places them at
            // whatever position they last stored.
            if (child.getVisibility() != View.GONE) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();

                // Measure the child.
                child.measure(getChildMeasureSpec(widthMeasureSpec, getPaddingLeft() + getPaddingRight(), lp.width),
                        getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), lp.height));

                int spacingAlong = lp.hasHorizontalMargin() ? lp.horizontalMargin : horizontalSpacing;
                int childVerticalSpacing = lp.hasVerticalMargin() ? lp.verticalMargin : verticalSpacing;

                // Size across the flow direction; the width until swapped for horizontal flow.
                int childThickness = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                int spacingAcross;
                int childLength;
                // The roles swap with orientation. In rows, length is the width and thickness is
                // the height, with vertical spacing between lines. In columns, length is the
                // height, thickness stays the width, and the two spacings trade places.
                if (orientation == 0) {
                    spacingAcross = childVerticalSpacing;
                    childLength = childThickness;
                    childThickness = childHeight;
                } else {
                    spacingAcross = spacingAlong;
                    spacingAlong = childVerticalSpacing;
                    childLength = childHeight;
                }

                // childEnd is where this child would end on the current line. Trailing spacing is
                // not part of the wrap test, so a child ending exactly at the limit still fits.
                int childEnd = lengthUsed + childLength;
                lengthUsed = childEnd + spacingAlong;
                int newLineThicknessWithSpacing;
                // Example with a 300 px limit, 100 px children and 10 px spacing. The first child
                // ends at 100, the second at 210, and the third would end at 320, so it wraps: it
                // ends at 100 on the new line and lengthUsed becomes 110. With an UNSPECIFIED mode
                // only breakLine wraps.
                if (lp.breakLine || (modeBasedOnOrientation != MeasureSpec.UNSPECIFIED
                        && childEnd > sizeBasedOnOrientation)) {
                    // Start a new line with this child.
                    lineThickness = childThickness;
                    newLineThicknessWithSpacing = childThickness + spacingAcross;
                    lengthUsed = spacingAlong + childLength;
                    // The next line starts past the thickest child of the previous line plus its
                    // spacing. For heights 40 and 50 with 8 px vertical spacing, that offset is
                    // 58. For the very first child this adds 0, so breakLine on it has no effect.
                    secondaryLengthSum += lineThicknessWithSpacing;
                    childEnd = childLength;
                } else {
                    newLineThicknessWithSpacing = lineThicknessWithSpacing;
                }
                // Each child's own across spacing counts here, so a child with a larger vertical
                // margin can push the next line further away.
                lineThicknessWithSpacing = Math.max(newLineThicknessWithSpacing, spacingAcross + childThickness);
                // lineThickness leaves out spacing, so the final size adds no trailing gap after
                // the last line.
                lineThickness = Math.max(lineThickness, childThickness);

                // Cache the view offsets.
                int lpLeft;
                int lpTop;

                if (orientation == 0) {
                    // childEnd minus the length gives the child's start along the line; in columns
                    // childLength equals childHeight.
                    lpLeft = getPaddingLeft() + childEnd - childLength;
                    lpTop = getPaddingTop() + secondaryLengthSum;
                } else {
                    lpLeft = getPaddingLeft() + secondaryLengthSum;
                    lpTop = getPaddingTop() + childEnd - childHeight;
                }

                // Set the offsets for the LayoutParams of this view
                lp.setPosition(lpLeft, lpTop);

                largestLength = Math.max(largestLength, childEnd);
                // After the loop this holds the far edge of the last line; it stays 0 when no
                // child is visible.
                secondaryTotal = secondaryLengthSum + lineThickness;
            }
        }

        int secondarySize;
        int primarySize;

        // Example: three 100x40 children, a 300 px AT_MOST width, 10 px horizontal and 8 px
        // vertical spacing and no padding. Two children fit on the first line and the third sits
        // at top 48, giving 210 by 88 before resolveSize.
        if (orientation == 0) {
            primarySize = getPaddingLeft() + getPaddingRight() + largestLength;
            secondarySize = secondaryTotal + (getPaddingBottom() + getPaddingTop());
        } else {
            primarySize = getPaddingBottom() + getPaddingTop() + largestLength;
            secondarySize = secondaryTotal + (getPaddingLeft() + getPaddingRight());
        }

        if (orientation == 0) {
            // resolveSize returns the spec size for EXACTLY, at most the spec size for AT_MOST,
            // and the computed size for UNSPECIFIED.
            setMeasuredDimension(resolveSize(primarySize, widthMeasureSpec),
                    resolveSize(secondarySize, heightMeasureSpec));
        } else {
            setMeasuredDimension(resolveSize(secondarySize, widthMeasureSpec),
                    resolveSize(primarySize, heightMeasureSpec));
        }

   }

    private int getVerticalSpacing(LayoutParams params) {
      return params.hasVerticalMargin() ? params.verticalMargin : verticalSpacing;
   }

    private int getHorizontalSpacing(LayoutParams params) {
      return params.hasHorizontalMargin() ? params.horizontalMargin : horizontalSpacing;
   }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

       for (int i = 0; i < count; i++) {
         View child = getChildAt(i);
         LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // Place the child.
         child.layout(lp.left, lp.top, lp.left + child.getMeasuredWidth(),
               lp.top + child.getMeasuredHeight());
      }
   }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
      final boolean result = super.drawChild(canvas, child, drawingTime);

        // Markers are drawn after each child, so they appear on top of it.
        if (debugDraw) drawDebugMarkers(canvas, child);

        return result;
   }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams params) {
      return (params instanceof LayoutParams);
   }

    private static LayoutParams createLayoutParams() {
      return new LayoutParams();
   }

    private LayoutParams createLayoutParamsFromAttrs(AttributeSet attrs) {
      return new LayoutParams(getContext(), attrs);
   }

    private static LayoutParams copyLayoutParams(ViewGroup.LayoutParams params) {
      return new LayoutParams(params);
   }

    private void readAttributes(Context context, AttributeSet attrs) {
      // Attribute indices are styleable positions: 0 is horizontal spacing, 1 is vertical spacing,
      // 2 is orientation, 3 is debugDraw.
      TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FlowLayout);

        try {
         horizontalSpacing = attributes.getDimensionPixelSize(0, 0);
         verticalSpacing = attributes.getDimensionPixelSize(1, 0);

            orientation = attributes.getInteger(2, 0);

            debugDraw = attributes.getBoolean(3, false);
      } finally {
         attributes.recycle();
      }
   }

    private void drawDebugMarkers(Canvas canvas, View child) {
        if (debugDraw) {
            // Three paints are used: one for a child's own margins, one for layout-wide spacing,
            // and one for line-break marks.
            Paint frameworkMarginPaint = createPaint(0xffffff00);
            Paint implMarginPaint = createPaint(0xff00ff00);
            Paint breakPaint = createPaint(0xffff0000);

            LayoutParams lp = (LayoutParams) child.getLayoutParams();

            // An arrow is drawn from the child's right edge across its spacing, with two 4 px
            // strokes as the head. A positive per-child margin takes precedence over the
            // layout-wide spacing. Arrows point right and down whatever the orientation.
            if (lp.horizontalMargin > 0) {
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2.0f;
            canvas.drawLine(x, y, x + lp.horizontalMargin, y,
                  frameworkMarginPaint);
            canvas.drawLine(x + lp.horizontalMargin - 4, y - 4, x + lp.horizontalMargin, y,
                  frameworkMarginPaint);
            canvas.drawLine(x + lp.horizontalMargin - 4, y + 4, x + lp.horizontalMargin, y,
                  frameworkMarginPaint);
         } else if (horizontalSpacing > 0) {
                float x = child.getRight();
                float y = child.getTop() + child.getHeight() / 2.0f;

            canvas.drawLine(x, y, x + horizontalSpacing, y, implMarginPaint);
            canvas.drawLine(x + horizontalSpacing - 4, y - 4, x + horizontalSpacing, y,
                  implMarginPaint);
            canvas.drawLine(x + horizontalSpacing - 4, y + 4, x + horizontalSpacing, y,
                  implMarginPaint);
         }

            if (lp.verticalMargin > 0) {
                float x = child.getLeft() + child.getWidth() / 2.0f;
                float y = child.getBottom();

            canvas.drawLine(x, y, x, y + lp.verticalMargin, frameworkMarginPaint);
            canvas.drawLine(x - 4, y + lp.verticalMargin - 4, x, y + lp.verticalMargin,
                  frameworkMarginPaint);
            canvas.drawLine(x + 4, y + lp.verticalMargin - 4, x, y + lp.verticalMargin,
                  frameworkMarginPaint);
         } else if (verticalSpacing > 0) {
                float x = child.getLeft() + child.getWidth() / 2.0f;
                float y = child.getBottom();

            canvas.drawLine(x, y, x, y + verticalSpacing, implMarginPaint);
            canvas.drawLine(x - 4, y + verticalSpacing - 4, x, y + verticalSpacing,
                  implMarginPaint);
            canvas.drawLine(x + 4, y + verticalSpacing - 4, x, y + verticalSpacing,
                  implMarginPaint);
         }

            // A breakLine child gets a 12 px tick across its leading edge: vertical at its left
            // for rows, horizontal at its top for columns.
            if (lp.breakLine) {
                if (orientation == 0) {
                    float x = child.getLeft();
                    float y = child.getTop() + child.getHeight() / 2.0f;

               canvas.drawLine(x, y - 6.0f, x, y + 6.0f, breakPaint);
            } else {
                    float x = child.getLeft() + child.getWidth() / 2.0f;
                    float y = child.getTop();

               canvas.drawLine(x - 6.0f, y, x + 6.0f, y, breakPaint);
            }

         }

      }
   }

    /**
     * A new antialiased paint with a 2 px stroke is created on every call.
     */
    private static Paint createPaint(int color) {
      Paint p = new Paint();
      p.setAntiAlias(true);
      p.setColor(color);
      p.setStrokeWidth(2.0f);
      return p;
   }

}
