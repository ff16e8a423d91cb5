/*
 * Backs a suggestion list whose position 0 is an optional header of keyword buttons, present only
 * when keywords exist, followed by one row per QueryData. getExtraItemLength gives that header
 * offset (0 or 1), which converts between adapter positions and mQueryList indices. Keyword and
 * title taps send their text to OnItemClickListener.onItemClick; the close icon removes the row
 * and reports the QueryData id through onItemRemoved. mDeletedFlag debounces delete taps for 250
 * ms.
 */
package com.brirora.android.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.android.R;
import com.brirora.android.utils.FontUtils;
import com.brirora.android.utils.StringUtils;

import java.util.ArrayList;

public class WSRecyclerAdapter
        extends RecyclerView.Adapter<WSRecyclerAdapter.RecyclerViewHolder> {

    private Context mContext;
    /**
     * Used only to measure keyword text; it gets the same regular font as the buttons so measured
     * widths match the drawn ones.
     */
    private Paint mPaint;
    // Keywords for RelativeLayout in ViewHolder.
    private ArrayList<String> mKeywords;
    /**
     * Index i here is adapter position i plus the header offset; updateList replaces this
     * reference, while addItem and removeItem change the list in place.
     */
    private ArrayList<QueryData> mQueryList = new ArrayList<>();
    private OnItemClickListener mItemClickListener;
    /**
     * True while a delete tap may be accepted; cleared on a tap and set again 250 ms later.
     */
    private boolean mDeletedFlag;

    public WSRecyclerAdapter(Context context, ArrayList<String> keywordsList) {
        mContext = context;
        mKeywords = keywordsList;
        mPaint = new Paint();
        mPaint.setTypeface(FontUtils.getRegularFont());

        mDeletedFlag = true;

        // After this mKeywords is never null; an empty list simply means no header row.
        if (mKeywords == null) {
            mKeywords = new ArrayList<>();
        }
    }

    private int getExtraItemLength() {
        // 1 when the keyword header occupies position 0, otherwise 0.
        return (mKeywords != null && !mKeywords.isEmpty()) ? 1 : 0;
    }

    public void updateList(ArrayList<QueryData> queryList){
        mQueryList = queryList;
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, not an adapter position; with a header, inserting at index 0 notifies
     * adapter position 1.
     */
    public void addItem(int position, QueryData query) {
        int extraItemLength = getExtraItemLength();
        mQueryList.add(position, query);
        notifyItemInserted(position + extraItemLength);
        // Rebinding every row refreshes the click listeners, which capture the position they were
        // bound with; without it, delete taps would use stale positions.
        notifyItemRangeChanged(0, mQueryList.size() + extraItemLength);
    }

    /**
     * Takes an adapter position; with a header and three queries, position 3 maps to index 2 and 3
     * > 2 allows removal. Returns false when the index is past the end or the list is null.
     */
    public boolean removeItem(int position) {
        boolean flag = false;

        int extraItemLength = getExtraItemLength();
        if (mQueryList != null && mQueryList.size() > position - extraItemLength) {
            mQueryList.remove(position - extraItemLength);
            notifyItemRemoved(position);
            notifyItemRangeChanged(0, mQueryList.size() + extraItemLength);
            flag = true;
        }
        return flag;
    }

    @Override
    public int getItemCount() {
        return mQueryList.size() + getExtraItemLength();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.suggestion_item, viewGroup, false);

        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {

        final int extraItemLength = getExtraItemLength();
        // Position 0 is the keyword header only when keywords exist; otherwise it is the first
        // query row.
        if (position == 0 && extraItemLength > 0) {
            viewHolder.keywordsLayout.setVisibility(View.VISIBLE);
            viewHolder.title.setVisibility(View.GONE);
            viewHolder.icon.setVisibility(View.GONE);

            // Keyword buttons are rebuilt on every bind of the header row.
            calcKeywordsButton(viewHolder.keywordsLayout);
        } else {
            viewHolder.keywordsLayout.setVisibility(View.GONE);
            viewHolder.title.setVisibility(View.VISIBLE);
            viewHolder.icon.setVisibility(View.VISIBLE);

            final QueryData queryData = mQueryList.get(position - extraItemLength);

            viewHolder.title.setText(queryData.query);

            viewHolder.icon.setTypeface(FontUtils.getIconFont());
            // The close glyph comes from a string resource drawn with the icon font set on the
            // line before.
            viewHolder.icon.setText(StringUtils.getFontString(
                    mContext.getString(R.string.close_button_char)));

            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag avoid click event is delivered twice times very quickly.
                    if (mDeletedFlag) {
                        mDeletedFlag = false;

                        // onItemRemoved fires only when the row was actually removed and a
                        // listener is set.
                        if (removeItem(position) && mItemClickListener != null) {
                            mItemClickListener.onItemRemoved(v, queryData.id);
                        }

                        // The Handler uses the looper of the thread running the click, so
                        // mDeletedFlag is reset on that same thread.
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mDeletedFlag = true;
                            }
                        }, 250);
                    }
                }
            });

            viewHolder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        // The displayed query text is sent, not the QueryData id.
                        mItemClickListener.onItemClick(
                                v, viewHolder.title.getText().toString());
                    }
                }
            });
        }
    }

    /**
     * Lays out keyword buttons left to right, wrapping to a new row when one does not fit, with at
     * most three rows. Example at density 2 on a 1080 px screen: padding is 12 by 8 px, margin 24
     * px, usable width 1080 - 48 = 1032 px.
     */
    private void calcKeywordsButton(RelativeLayout keywordsLayout) {
        final TextView title = (TextView) keywordsLayout.findViewById(R.id.keywords_title);

        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        int horizontalPadding = Math.round(6f*dm.density);
        int verticalPadding = Math.round(4f*dm.density);
        int marginPixels = Math.round(12f*dm.density);
        int widthMaxPixels = dm.widthPixels - marginPixels*2;

        int top = 0;
        int left = 0;
        int rows = 0;

        // Removes buttons added by earlier binds, recognised by their tag; going backward keeps
        // the indices still to visit valid. Untagged children such as the title stay.
        for (int i = keywordsLayout.getChildCount() - 1; i >= 0; i--) {
            if (keywordsLayout.getChildAt(i).getTag(R.id.keywords_layout) != null) {
                keywordsLayout.removeViewAt(i);
            }
        }

        for (final String keyword : mKeywords) {
            TextView keywordsButton = new TextView(mContext);
            // This tag marks the view as a generated button for the cleanup loop above.
            keywordsButton.setTag(R.id.keywords_layout, Boolean.TRUE);
            keywordsButton.setText(keyword);
            keywordsButton.setTypeface(FontUtils.getRegularFont());
            keywordsButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
            keywordsButton.setTextColor(mContext.getResources().getColor(R.color.suggestion_icon_color));
            keywordsButton.setBackgroundResource(R.drawable.bg_keywords);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.BELOW, title.getId());

            Rect textWidthRect = calcTextViewBounds(keywordsButton);

            // Button width is the measured text width plus horizontal padding on both sides.
            int compareWidth = textWidthRect.width() + horizontalPadding*2;

            // Make all keywords with the same height
            if (top < textWidthRect.height() + verticalPadding*2 && rows == 0) {
                // The row height is the tallest first-row text height plus vertical padding; once
                // rows is above 0 it is no longer changed.
                top = textWidthRect.height() + verticalPadding*2;
            }

            if (compareWidth > widthMaxPixels - left) {
                // The button does not fit the remaining width, so it starts at the left of the
                // next row.
                left = 0;
                rows++;

                // Maximum three rows
                if (rows >= 3) {
                    // Keywords that would start a fourth row, and all after them, are not shown.
                    break;
                }
            }

            // Rows stack below the title: with row height 50 and margin 24, row 0 sits 24 px down
            // and row 1 at 50 + 48 = 98 px.
            layoutParams.topMargin = top * rows + marginPixels*(rows+1);
            layoutParams.leftMargin = left;
            keywordsButton.setPadding(
                    horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            keywordsButton.setGravity(Gravity.CENTER);
            keywordsLayout.addView(keywordsButton, layoutParams);

            keywordsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mItemClickListener != null) {
                        mItemClickListener.onItemClick(v, keyword);
                    }
                }
            });

            // The next button starts after this one's width plus one margin gap.
            left += compareWidth + marginPixels;
        }
    }

    /**
     * Returns the text bounds at the view's current text size in pixels, without padding, which
     * the caller adds separately.
     */
    private Rect calcTextViewBounds(TextView textView) {
        Rect rect = new Rect();

        mPaint.setTextSize(textView.getTextSize());

        String text = textView.getText().toString();
        mPaint.getTextBounds(text, 0, text.length(), rect);

        return rect;
    }

    /**
     * One layout serves both row kinds; onBindViewHolder switches between the keyword layout and
     * the title with icon through visibility.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView icon;
        public RelativeLayout keywordsLayout;

        public RecyclerViewHolder(View view) {
            super(view);

            this.title = (TextView) view.findViewById(R.id.title);
            this.icon = (TextView) view.findViewById(R.id.icon);
            this.keywordsLayout = (RelativeLayout) view.findViewById(R.id.keywords_layout);
        }
    }

    public void setOnItemClickListener(final OnItemClickListener itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    /**
     * onItemClick receives a keyword or query text; onItemRemoved receives the removed QueryData
     * id.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String keywords);
        void onItemRemoved(View view, int id);
    }
}
