/*
 * Draws one to three text tags fanned out from an anchor dot: a white dot over a translucent ring,
 * a thin line to the right for each tag with its text just above, and an optional cart icon after
 * the last tag. setData supplies the anchor and its tags and requests layout. onMeasure sizes the
 * view from the widest tag and the tag count, onLayout places the dot, and onDraw picks the
 * drawing for the tag count. computeLeft and computeTop turn the anchor's percentages into a
 * position inside a parent, and percentX and percentY turn a position back into percentages.
 * Because tags are only replaced together with anchor, anchor is set whenever tags is non-empty.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.common.CategoryDropdown;
import com.zalmetra.mobileshop.protocol.entity.DIARY_ANCHOR;
import com.zalmetra.mobileshop.protocol.entity.DIARY_TAG;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DiaryTagView extends View {
    private DIARY_ANCHOR anchor;
    private float anchorX;
    private float anchorY;
    private Bitmap cartBitmap;
    /**
     * Each size below is converted from dp to pixels once per instance; field initialisers run
     * after the View constructor, so getContext() is available here.
     */
    private final int innerRadius = ToastUtils.dpToPx(getContext(), 3);
    private final int outerRadius = ToastUtils.dpToPx(getContext(), 5);
    private final int paddingLeft = ToastUtils.dpToPx(getContext(), 5);
    private final float lineHeight = ((float) ToastUtils.dpToPx(getContext(), 1));
    private final int lineSpacing = ToastUtils.dpToPx(getContext(), 30);
    private final int textSize = ToastUtils.dpToPx(getContext(), 12);
    private final int textPadding = ToastUtils.dpToPx(getContext(), 15);
    private final int tagSpacing = ToastUtils.dpToPx(getContext(), 3);
    private final int tagGap = ToastUtils.dpToPx(getContext(), 2);
    private Paint.FontMetrics fontMetrics;
    private boolean showCart;
    private int textColor = Color.WHITE;
    private List<DIARY_TAG> tags = new ArrayList();
    private Paint textPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Paint shadowPaint = new Paint();

    public DiaryTagView(Context context) {
        this(context, null);
    }

    public DiaryTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.textPaint.setTextSize((float) this.textSize);
        this.textPaint.setColor(this.textColor);
        // Text gets a black shadow with a 3 dp blur radius, offset 2 dp right and 2 dp down.
        this.textPaint.setShadowLayer((float) ToastUtils.dpToPx(getContext(), 3), (float) ToastUtils.dpToPx(getContext(), 2), (float) ToastUtils.dpToPx(getContext(), 2), Color.BLACK);
        this.fontMetrics = this.textPaint.getFontMetrics();
        // Alpha 64 of 255 makes the ring around the dot a translucent black.
        this.shadowPaint.setARGB(64, 0, 0, 0);
        this.bgPaint.setColor(this.textColor);
        // Decoded once here and reused on every measure and draw.
        this.cartBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_diary_add_cart);
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With no tags the view takes no space; this check comes before anything that reads
        // anchor.
        if (this.tags.size() <= 0) {
            setMeasuredDimension(0, 0);
            return;
        }
        // The size comes from measureContentWidth and measureContentHeight; the incoming specs
        // play no part in it.
        setMeasuredDimension(MeasureSpec.makeMeasureSpec(measureContentWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(measureContentHeight(), MeasureSpec.EXACTLY));
    }

    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Puts the dot's centre one outer radius past paddingLeft, so the whole ring fits inside
        // the left edge.
        this.anchorX = (float) (this.paddingLeft + this.outerRadius);
        int tagsSize = this.tags.size();
        int height = b - t;
        if (tagsSize == 1) {
            // A single tag has its text above the line, so the dot sits on the bottom edge, one
            // outer radius up.
            this.anchorY = (float) (height - this.outerRadius);
        } else {
            // Centres the dot in the span below the top tag's text. For example, with a height of
            // 100, a text height of 16 and a tagGap of 2, anchorY = (18 + 100) / 2 = 59.
            this.anchorY = (float) (((getTextHeight() + this.tagGap) + height) / 2);
        }
    }

    /**
     * Matches the drawn line length, anchorX + textPadding + text width + tagSpacing, for the
     * widest tag. The last tag also counts the cart bitmap when the goods have a non-empty
     * goodsId. At 2 px per dp with a 100 px widest text, this gives 10 + 10 + 30 + 100 + 6 = 156.
     */
    private int measureContentWidth() {
        int contentMaxWidth = 0;
        int count = this.tags.size();
        for (int i = 0; i < count; i++) {
            int tagWidth = (int) this.textPaint.measureText(this.tags.get(i).text);
            if (i == count - 1 && this.anchor.goods != null && !CategoryDropdown.isEmpty(this.anchor.goods.goodsId)) {
                tagWidth += this.cartBitmap.getWidth();
            }
            contentMaxWidth = Math.max(contentMaxWidth, tagWidth);
        }
        return (int) ((((float) (this.paddingLeft + this.outerRadius)) + (((float) this.textPadding) + ((float) contentMaxWidth))) + ((float) this.tagSpacing));
    }

    /**
     * The full vertical extent of one text line from the font metrics, rounded up to whole pixels.
     */
    private int getTextHeight() {
        return (int) Math.ceil((double) (this.fontMetrics.bottom - this.fontMetrics.top));
    }

    /**
     * The local first holds the tag count, then the height. One tag needs the text, the gap, the
     * dot radius, the line and 2 px of slack. For three tags at 2 px per dp with a 32 px text
     * height, this gives 2 × 60 + 2 + 32 + 4 + 2 = 160.
     */
    private int measureContentHeight() {
        int contentHeight = this.tags.size();
        if (contentHeight == 1) {
            contentHeight = (int) ((((float) ((getTextHeight() + this.tagGap) + this.outerRadius)) + this.lineHeight) + 2.0f);
        } else {
            // every tag after the first adds one line spacing
            contentHeight = (int) ((((float) ((contentHeight - 1) * this.lineSpacing)) + ((this.lineHeight + ((float) getTextHeight())) + ((float) this.tagGap))) + 2.0f);
        }
        if (this.anchor.goods == null || CategoryDropdown.isEmpty(this.anchor.goods.goodsId)) {
            return contentHeight;
        }
        // Adds half the cart height, because the cart is centred on the last tag's text and half
        // of it can reach past the text.
        return contentHeight + (this.cartBitmap.getHeight() / 2);
    }

    public final int computeLeft(int parentW) {
        // Turns anchor.x, a percentage, into pixels and subtracts paddingLeft twice. The view is
        // then pushed left until its right edge fits, and finally clamped at 0. With a parent of
        // 1000, x = 95, paddingLeft = 10 and a width of 156, 930 overflows, so left becomes 844.
        int left = ((int) (((float) parentW) * this.anchor.x / 100.0f)) - this.paddingLeft;
        left -= this.paddingLeft;
        if (left + measureContentWidth() > parentW) {
            left = parentW - measureContentWidth();
        }
        return left < 0 ? 0 : left;
    }

    public final int computeTop(int parentH) {
        // Centres the view vertically on anchor.y's percentage of the parent height, then clamps
        // it to the bottom edge and to 0 in the same way as computeLeft.
        int top = ((int) (((float) parentH) * this.anchor.y / 100.0f)) - (measureContentHeight() / 2);
        if (top + measureContentHeight() > parentH) {
            top = parentH - measureContentHeight();
        }
        return top < 0 ? 0 : top;
    }

    public final int percentX(int totalW, int left) {
        // Gives the dot's position as a whole percentage of totalW; integer division truncates,
        // and totalW must be non-zero. For example, left 480, anchorX 20 and totalW 1000 give 50.
        return ((int) (((float) left) + this.anchorX)) * 100 / totalW;
    }

    public final int percentY(int totalH, int top) {
        return ((int) (((float) top) + this.anchorY)) * 100 / totalH;
    }

    private boolean isTouchInside(float x, float y) {
        // The hit area is a square reaching 2 × innerRadius + 10 px each way from the dot,
        // measured in parent coordinates through getLeft and getTop.
        int touchRange = this.innerRadius * 2 + 10;
        return x - (((float) getLeft()) + this.anchorX + ((float) this.paddingLeft)) >= ((float) (-touchRange)) && x - (((float) getLeft()) + this.anchorX + ((float) this.paddingLeft)) <= ((float) touchRange) && y - (((float) getTop()) + this.anchorY) >= ((float) (-touchRange)) && y - (((float) getTop()) + this.anchorY) <= ((float) touchRange);
    }

    public void setShowCart(boolean show) {
        this.showCart = show;
    }

    public void setData(DIARY_ANCHOR anchorTag) {
        // A null anchor or null tag list is ignored and the previous data stays in place.
        // Otherwise the list is kept by reference and requestLayout re-runs measure and layout.
        if (anchorTag != null && anchorTag.tags != null) {
            this.anchor = anchorTag;
            this.tags = anchorTag.tags;
            requestLayout();
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Only counts of 1, 2 and 3 draw anything; for other counts the view is still sized but
        // stays blank.
        int tagsSize = this.tags.size();
        if (tagsSize == 1) {
            drawSingleTag(canvas, this.tags.get(0).text);
        } else if (tagsSize == 2) {
            String tag0 = this.tags.get(0).text;
            String tag1 = this.tags.get(1).text;
            drawTwoTags(canvas, tag0, tag1);
        } else if (tagsSize == 3) {
            String tag0 = this.tags.get(0).text;
            String tag1 = this.tags.get(1).text;
            String tag2 = this.tags.get(2).text;
            drawThreeTags(canvas, tag0, tag1, tag2);
        }
    }

    private void drawSingleTag(Canvas canvas, String tagText) {
        float width = this.textPaint.measureText(tagText);
        float top = this.anchorY - (this.lineHeight / 2.0f);
        float bottom = this.anchorY + (this.lineHeight / 2.0f);
        float right = (width + (this.anchorX + ((float) this.textPadding))) + ((float) this.tagSpacing);
        // The line is lineHeight thick and centred on anchorY; it starts at the dot and ends where
        // measureContentWidth's width ends.
        canvas.drawRect(this.anchorX, top, right, bottom, this.bgPaint);
        // The ring is drawn before the dot so the white inner circle covers its centre.
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.outerRadius, this.shadowPaint);
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.innerRadius, this.bgPaint);
        top = top - ((float) this.tagGap);
        // Text starts at textPadding + innerRadius, and its baseline is set so the text's lowest
        // extent sits tagGap above the line's top.
        canvas.drawText(tagText, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(top), this.textPaint);
        if (this.showCart && CategoryDropdown.isValid(this.anchor.goods)) {
            // The cart starts where the line ends and is vertically centred on the text block.
            canvas.drawBitmap(this.cartBitmap, right, centerOffset(top) - ((float) (this.cartBitmap.getHeight() / 2)), this.bgPaint);
        }
    }

    private void drawTwoTags(Canvas canvas, String tagText0, String tagText1) {
        float width;
        // A vertical stem lineHeight wide, running lineSpacing / 2 above and below the dot
        // (integer division).
        float left = this.anchorX - (this.lineHeight / 2.0f);
        float top = this.anchorY - ((float) (this.lineSpacing / 2));
        float right = this.anchorX + (this.lineHeight / 2.0f);
        float bottom = this.anchorY + ((float) (this.lineSpacing / 2));
        canvas.drawRect(left, top, right, bottom, this.bgPaint);
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.outerRadius, this.shadowPaint);
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.innerRadius, this.bgPaint);
        top = this.anchorY - ((float) (this.lineSpacing / 2));
        width = this.textPaint.measureText(tagText0);
        // The first tag's line starts at the top end of the stem.
        canvas.drawRect(this.anchorX, top, (width + (this.anchorX + ((float) this.textPadding))) + ((float) this.tagSpacing), top + this.lineHeight, this.bgPaint);
        canvas.drawText(tagText0, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(top - ((float) this.tagGap)), this.textPaint);
        // The second line's bottom edge lines up with the lower end of the stem.
        float top2 = (this.anchorY + ((float) (this.lineSpacing / 2))) - this.lineHeight;
        width = ((this.textPaint.measureText(tagText1) + this.anchorX) + ((float) this.textPadding)) + ((float) this.tagSpacing);
        canvas.drawRect(this.anchorX, top2, width, top2 + this.lineHeight, this.bgPaint);
        float cartY = top2 - ((float) this.tagGap);
        canvas.drawText(tagText1, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(cartY), this.textPaint);
        if (this.showCart && CategoryDropdown.isValid(this.anchor.goods)) {
            canvas.drawBitmap(this.cartBitmap, width, centerOffset(cartY) - ((float) (this.cartBitmap.getHeight() / 2)), this.bgPaint);
        }
    }

    private void drawThreeTags(Canvas canvas, String tagText0, String tagText1, String tagText2) {
        float width;
        // With three tags the stem spans a full lineSpacing above and below the dot, and the
        // middle line is centred on it.
        float left = this.anchorX - (this.lineHeight / 2.0f);
        float top = this.anchorY - ((float) this.lineSpacing);
        float right = this.anchorX + (this.lineHeight / 2.0f);
        float bottom = this.anchorY + ((float) this.lineSpacing);
        canvas.drawRect(left, top, right, bottom, this.bgPaint);
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.outerRadius, this.shadowPaint);
        canvas.drawCircle(this.anchorX, this.anchorY, (float) this.innerRadius, this.bgPaint);
        top = this.anchorY - ((float) this.lineSpacing);
        width = this.textPaint.measureText(tagText0);
        canvas.drawRect(this.anchorX, top, ((width + this.anchorX) + ((float) this.textPadding)) + ((float) this.tagSpacing), top + this.lineHeight, this.bgPaint);
        canvas.drawText(tagText0, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(top - ((float) this.tagGap)), this.textPaint);
        float top2 = this.anchorY - (this.lineHeight / 2.0f);
        width = ((this.textPaint.measureText(tagText1) + this.anchorX) + ((float) this.textPadding)) + ((float) this.tagSpacing);
        canvas.drawRect(this.anchorX, top2, width, top2 + this.lineHeight, this.bgPaint);
        canvas.drawText(tagText1, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(top2 - ((float) this.tagGap)), this.textPaint);
        // The third line's bottom edge lines up with the lower end of the stem, as in drawTwoTags.
        top2 = (this.anchorY + ((float) this.lineSpacing)) - this.lineHeight;
        width = ((this.textPaint.measureText(tagText2) + this.anchorX) + ((float) this.textPadding)) + ((float) this.tagSpacing);
        canvas.drawRect(this.anchorX, top2, width, top2 + this.lineHeight, this.bgPaint);
        float cartY = top2 - ((float) this.tagGap);
        canvas.drawText(tagText2, ((float) this.textPadding) + ((float) this.innerRadius), adjustBaseline(cartY), this.textPaint);
        if (this.showCart && CategoryDropdown.isValid(this.anchor.goods)) {
            canvas.drawBitmap(this.cartBitmap, width, centerOffset(cartY) - ((float) (this.cartBitmap.getHeight() / 2)), this.bgPaint);
        }
    }

    private int toBaselineOffset(int lineCenter) {
        // fontMetrics.top is negative, so the result places the baseline such that the text's top
        // edge lands on lineCenter.
        return (int) (((float) lineCenter) - this.fontMetrics.top);
    }

    private float adjustBaseline(float origin) {
        // Returns the baseline for which the text's lowest extent sits exactly at origin.
        return origin - this.fontMetrics.bottom;
    }

    private float centerOffset(float origin) {
        // For text whose bottom is at origin, returns the vertical centre of that text; the cart
        // bitmap is centred on it.
        return origin - ((this.fontMetrics.bottom - this.fontMetrics.top) / 2.0f);
    }

    // Redraws the view on every animation frame
    public final class InvalidateAnimation extends Animation {
        private InvalidateAnimation() {
        }

        @Override
        protected final void applyTransformation(float interpolatedTime, Transformation t) {
            super.applyTransformation(interpolatedTime, t);
            // postInvalidate can be called from any thread, unlike invalidate.
            DiaryTagView.this.postInvalidate();
        }
    }
}
