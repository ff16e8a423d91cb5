/*
 * Draws a horizontally scrolling row of text tabs bound to a ViewPager, with an underline that
 * slides between tabs and an optional red dot beside each title. setViewPager registers an inner
 * page-change handler and builds one TextView per adapter page; the adapter must also implement
 * TabAdapter, which supplies titles and dots and is told of selections. Pager scroll callbacks
 * write currentTab and positionOffset, scroll the strip and invalidate, and onDraw reads that
 * shared state to recolor titles and place the indicator. Only currentTab is kept across saved
 * instance state.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.Locale;

/**
 * desc:Tab样式控件
 */
public class CardTabView extends HorizontalScrollView {
    /**
     * Holds the tab TextViews in adapter order, so a child index equals a page index everywhere in
     * this class.
     */
    private LinearLayout tabContainer;
    /**
     * A single LayoutParams instance shared by every tab: content width, full height.
     */
    private LinearLayout.LayoutParams tabLayoutParams;

    private Paint fillPaint, strokePaint;
    private Drawable dotDrawable;
    @ColorInt
    private int indicatorColor, tabTextColor, selectedTextColor;
    private Locale locale;
    private Typeface typeface;
    /**
     * When true the indicator spans only the measured title text instead of the whole tab cell.
     */
    private boolean indicatorFitsText = true;
    private boolean allCaps = true;
    /**
     * Relays pager events into this view's fields; it is created once per view.
     */
    private final PageChangeHandler pageChangeHandler = new PageChangeHandler((byte) 0);
    /**
     * The dimensions are assigned in the constructor in dp (sp for text) and converted to pixels
     * there; currentTab and lastScrollX are shared by the pager callbacks, scrollToTab and onDraw.
     */
    private int strokeWidth, edgeOffset, indicatorOffset, indicatorThickness, tabMargin, tabPadding, tabSpacing, tabTextSize, tabCount = 0, currentTab = 0, unusedInt = 0, lastScrollX = 0;
    ViewPager pager;

    public CardTabView(Context context) {
        this(context, null);
    }

    public CardTabView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are first written as dp and then converted in place, e.g. edgeOffset 52dp becomes
     * 156px at density 3, with the int casts dropping fractions. setWillNotDraw(false) is needed
     * because a ViewGroup otherwise skips onDraw, where the indicator and dots are painted;
     * setFillViewport(true) stretches the container to the view width so CENTER_HORIZONTAL can
     * centre narrow tab rows.
     */
    public CardTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        edgeOffset = 52;
        indicatorThickness = 2;
        tabSpacing = 2;
        tabMargin = 12;
        tabPadding = 12;
        strokeWidth = 1;
        indicatorOffset = 6;
        tabTextSize = 12;
        tabTextColor = ContextCompat.getColor(getContext(), R.color.TextColorGrayDark);
        selectedTextColor = ContextCompat.getColor(getContext(), R.color.TextColorRed);
        indicatorColor = ContextCompat.getColor(getContext(), R.color.BgColorRed);
        setFillViewport(true);
        setWillNotDraw(false);
        tabContainer = new LinearLayout(getContext());
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        tabContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(tabContainer);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        edgeOffset = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, edgeOffset, displayMetrics);
        indicatorThickness = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, indicatorThickness, displayMetrics);
        tabSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabSpacing, displayMetrics);
        tabMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabMargin, displayMetrics);
        tabPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, tabPadding, displayMetrics);
        strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, strokeWidth, displayMetrics);
        tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, tabTextSize, displayMetrics);
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeWidth(strokeWidth);
        tabLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (locale == null) locale = getResources().getConfiguration().locale;
        dotDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_point_red);
    }

    /**
     * Throws IllegalStateException when the pager has no adapter; the adapter must also implement
     * TabAdapter because populateTabs and the handler cast it. The pager must be set before any
     * callback or draw reaches this view, since they read it.
     */
    public void setViewPager(ViewPager viewPager) {
        this.pager = viewPager;
        if (viewPager.getAdapter() == null) throw new IllegalStateException("ViewPager does not have adapter instance.");
        viewPager.addOnPageChangeListener(pageChangeHandler);
        populateTabs();
    }

    /**
     * Keeps the strip in step with the pager and passes each event on to the optional external
     * listener.
     */
    final class PageChangeHandler implements ViewPager.OnPageChangeListener {
        private CardTabView owner;

        private PageChangeHandler() {
            this.owner = CardTabView.this;
        }

        PageChangeHandler(byte b) {
            this();
        }

        public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            this.owner.currentTab = position;
            this.owner.positionOffset = positionOffset;
            // Skipped until tabs exist, since getChildAt(position) would return null.
            if (this.owner.tabContainer.getChildCount() > 0) {
                View selectionBoundsTab = this.owner.tabContainer.getChildAt(position);
                // Converts the swipe fraction to pixels using the current tab's width plus its
                // horizontal margins, e.g. a 200px tab with no margins at offset 0.5 gives 100px
                // past its start.
                this.owner.scrollToTab(position, (int) (positionOffset * (selectionBoundsTab.getWidth() + (((LinearLayout.LayoutParams) selectionBoundsTab.getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) selectionBoundsTab.getLayoutParams()).rightMargin))));
                this.owner.invalidate();
                if (this.owner.pageChangeListener != null) {
                    this.owner.pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }
        }

        public final void onPageScrollStateChanged(int state) {
            // When scrolling settles, the strip snaps to the pager's current item with no partial
            // offset.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                this.owner.scrollToTab(this.owner.pager.getCurrentItem(), 0);
            }
            if (this.owner.pageChangeListener != null) {
                this.owner.pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        public final void onPageSelected(int position) {
            if (this.owner.pageChangeListener != null) {
                this.owner.pageChangeListener.onPageSelected(position);
            }

            // The adapter is told after the external listener, and the cast requires it to
            // implement TabAdapter.
            TabAdapter adapter = (TabAdapter) this.owner.pager.getAdapter();
            if (adapter != null) {
                adapter.onTabSelected(position);
            }
        }
    }

    /**
     * Optional listener that receives the pager events after this view handles them; scroll events
     * reach it only while tabs exist.
     */
    public ViewPager.OnPageChangeListener pageChangeListener;

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    /**
     * Rebuilds every tab from the adapter and applies styles, then waits for the next layout pass
     * before scrolling, because child positions are valid only after layout.
     */
    public final void populateTabs() {
        tabContainer.removeAllViews();
        tabCount = pager.getAdapter().getCount();
        for (int i = 0; i < tabCount; i++) {
            String title = ((TabAdapter) pager.getAdapter()).getTabTitle(i);
            addTab(i, title);
        }
        updateTabStyles();
        final CardTabView tabView = this;
        // One-shot listener that removes itself on its first call, using the older method name
        // below Jelly Bean.
        tabView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public final void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    tabView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    tabView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                // The pager's current item is read here, after layout, and the adapter is told of
                // it as a selection so its state matches the visible tab.
                CardTabView.this.currentTab = pager.getCurrentItem();
                CardTabView.this.scrollToTab(CardTabView.this.currentTab, 0);
                TabAdapter adapter = (TabAdapter) CardTabView.this.pager.getAdapter();
                if (adapter != null) {
                    adapter.onTabSelected(currentTab);
                }
            }
        });
    }

    private void addTab(final int position, String title) {
        TextView textView = new TextView(getContext());
        textView.setText(title);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine();
        textView.setFocusable(true);
        // A tab click selects its page; the page-change handler then moves the strip and
        // indicator.
        textView.setOnClickListener(new OnClickListener() {
            public final void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        // updateTabStyles runs after all tabs are added and sets tabTextSize in pixels on every
        // tab, replacing this size.
        textView.setTextSize(ToastUtils.dip2px(getContext(), 16));
        textView.setPadding(tabPadding, 0, tabPadding, 0);
        // Inserted at the page index so child order matches adapter order.
        tabContainer.addView(textView, position, tabLayoutParams);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            View view = tabContainer.getChildAt(i);
            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
                textView.setTypeface(null, Typeface.NORMAL);
                textView.setTextColor(tabTextColor);
                // setAllCaps exists only from Ice Cream Sandwich; older platforms have the title
                // text itself upper-cased with the stored locale.
                if (allCaps) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                        textView.setAllCaps(true);
                    } else {
                        textView.setText(textView.getText().toString().toUpperCase(locale));
                    }
                }
            }
        }
    }

    /**
     * Fraction from 0 to 1 of the swipe from currentTab toward the next tab, written by
     * onPageScrolled and used by onDraw to slide the indicator.
     */
    private float positionOffset = 0.0F;
    /**
     * Scrolls so the target tab's left edge plus the pixel offset sits edgeOffset pixels from the
     * view's left; the first tab at offset 0 gets no margin, so the strip rests at 0. Example: tab
     * left 400px, no padding or margin, offset 0, edgeOffset 156 gives scrollX 244.
     */
    private void scrollToTab(int position, int positionOffset) {
        // Does nothing while no tabs exist.
        if (tabCount != 0) {
            int newScrollX = tabContainer.getChildAt(position).getLeft(); //此tab到table的左边界距离
            newScrollX = newScrollX - tabContainer.getPaddingLeft() - ((LinearLayout.LayoutParams) tabContainer.getChildAt(position).getLayoutParams()).leftMargin + positionOffset;
            int edgeOffset = 0;
            if (position > 0 || positionOffset > 0) { //当前tab不是第一个tab
                edgeOffset = this.edgeOffset;
            }
            newScrollX = newScrollX - edgeOffset;
            // Skips scrollTo when the target has not changed, since this runs on every scroll
            // callback.
            if (newScrollX != lastScrollX) {
                lastScrollX = newScrollX;
                scrollTo(newScrollX, 0);
            }
        }
    }

    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // In layout preview or with no tabs, only the base drawing happens; otherwise titles are
        // recolored by currentTab, dots drawn where the adapter asks, then the indicator.
        if (!isInEditMode() && tabCount != 0) {
            int height = getHeight(); //视图view可显示区域的高度
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                TextView tv = (TextView) tabContainer.getChildAt(i);
                if (i == currentTab) {
                    tv.setTextColor(selectedTextColor);
                } else {
                    tv.setTextColor(tabTextColor);
                }
                int childWidth = tv.getWidth();
                float textWidth = tv.getPaint().measureText(tv.getText().toString());
                Paint.FontMetrics fontMetrics = tv.getPaint().getFontMetrics();
                float baseLine = tv.getHeight() - fontMetrics.bottom;
                // This equals (tab height - text height) / 2, the top of vertically centred text,
                // e.g. tab height 120 and text height 40 give 40.
                int dotHeight = (int) ((baseLine + fontMetrics.top) / 2);
                int dotWidth = tv.getRight();
                // The tab's right edge minus half the spare width is the right end of centred
                // text, e.g. right 500, width 200, text 120 gives 460.
                dotWidth = (int) (dotWidth - (childWidth - textWidth) / 2);
                int pointSize = ToastUtils.dip2px(getContext(), 7);
                // 红点画在文字右上角
                if (((TabAdapter) pager.getAdapter()).hasDot(i)) {
                    dotDrawable.setBounds(dotWidth, dotHeight, dotWidth + pointSize, pointSize + dotHeight);
                    dotDrawable.draw(canvas);
                }
            }
            fillPaint.setColor(indicatorColor);
            float lineLeft = tabContainer.getChildAt(currentTab).getLeft(); //此tab到table的左边界距离
            float lineRight = tabContainer.getChildAt(currentTab).getRight();
            // Narrows the line to the centred text by trimming half the spare width from each
            // side.
            if (indicatorFitsText) {
                TextView curTextView = ((TextView) tabContainer.getChildAt(currentTab));
                int curChildWidth = tabContainer.getChildAt(currentTab).getWidth();
                float curTextWidth = curTextView.getPaint().measureText(curTextView.getText().toString());
                lineLeft = ((curChildWidth - curTextWidth) / 2) + tabContainer.getChildAt(currentTab).getLeft();
                lineRight = tabContainer.getChildAt(currentTab).getRight() - ((curChildWidth - curTextWidth) / 2);
            }
            // During a swipe the line ends are interpolated linearly toward the next tab, e.g.
            // lefts 100 and 300 at offset 0.25 give 150; the last tab has no next tab to move
            // toward.
            if (positionOffset > 0f && currentTab < tabCount - 1) {
                float nextTabLineLeft = tabContainer.getChildAt(currentTab + 1).getLeft();
                float nextTabLineRight = tabContainer.getChildAt(currentTab + 1).getRight();
                if (indicatorFitsText) {
                    int nextChildWidth = tabContainer.getChildAt(currentTab + 1).getWidth();
                    TextView nextTextView = (TextView) tabContainer.getChildAt(currentTab + 1);
                    float nextTextWidth = nextTextView.getPaint().measureText(nextTextView.getText().toString());
                    nextTabLineLeft = ((nextChildWidth - nextTextWidth) / 2) + tabContainer.getChildAt(currentTab + 1).getLeft();
                    nextTabLineRight = tabContainer.getChildAt(currentTab + 1).getRight() - ((nextChildWidth - nextTextWidth) / 2);
                }
                lineLeft = nextTabLineLeft * positionOffset + lineLeft * (1.0f - positionOffset);
                lineRight = nextTabLineRight * positionOffset + lineRight * (1.0f - positionOffset);
            }
            Paint.FontMetrics fontMetrics = ((TextView) tabContainer.getChildAt(currentTab)).getPaint().getFontMetrics();
            float textHeight = fontMetrics.bottom - fontMetrics.top;
            // Bottom of vertically centred text: height minus half the leftover space, e.g. height
            // 120 and text height 40 give 80; the bar starts indicatorOffset below that and is
            // indicatorThickness tall.
            int indicatorTop = (int) (height - (height - textHeight) / 2);
            canvas.drawRect(lineLeft, indicatorOffset + indicatorTop, lineRight, indicatorTop + indicatorOffset + indicatorThickness, fillPaint);
        }
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast relies on the state having come from onSaveInstanceState, which wraps the
        // parent state in SavedState.
        final SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentTab = savedState.currentTab;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        final Parcelable superState = super.onSaveInstanceState();
        final SavedState savedState = new SavedState(superState);
        savedState.currentTab = currentTab;
        return savedState;
    }

    /**
     * Adds only currentTab to the scroll view's own saved state; the Parcel constructor must read
     * fields in the same order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        int currentTab;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            currentTab = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentTab);
        }

        /**
         * The Parcelable contract needs this CREATOR field for the platform to rebuild the state.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Must be implemented by the ViewPager's adapter: it gives tab titles, receives selection
     * changes and says which tabs get a red dot.
     */
    public interface TabAdapter {
        String getTabTitle(int position);
        void onTabSelected(int position);
        boolean hasDot(int position);
    }
}
