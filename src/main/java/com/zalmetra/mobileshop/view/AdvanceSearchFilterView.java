/*
 * Lays out a list of strings as a grid of tappable text cells, three per row, and keeps at most
 * one of them selected. setData inflates one row layout per three items and stores each cell's
 * list position and text in an ItemTag on the view. Clicks go through onClick to selectItem, which
 * moves the highlight, records the chosen text in selectTag and reports the position and text to
 * the listener. Calling setSelectTag before setData makes the matching cell start selected, and
 * that preselection also notifies the listener if one is already set.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class AdvanceSearchFilterView extends LinearLayout implements View.OnClickListener {
    private List<String> data = new ArrayList<>();
    /**
     * Text of the selected item, compared with equals against each item during a build; with
     * duplicate strings every matching cell is passed to selectItem in turn, so the last one ends
     * up highlighted.
     */
    private String selectTag;
    /**
     * The highlighted cell; only selectItem changes it.
     */
    private TextView selectedView;
    private OnItemTextClickListener itemTextClickListener;
    private FrameLayout frameLayout;

    /**
     * Attached to each cell as its view tag so selectItem can hand the listener the list position
     * and text without searching the data.
     */
    private class ItemTag {
        int position;
        String text;
    }

    public AdvanceSearchFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
        setPadding(0, ToastUtils.dipToPx(context, 10), 0, ToastUtils.dipToPx(context, 20));
    }

    public void setData(List<String> data) {
        // The list is stored, not copied, and every row is rebuilt from scratch; an empty list
        // leaves the view with no rows.
        this.data = data;
        removeAllViews();
        int dataSize = this.data.size();
        // three items per row
        int count = dataSize / 3 + ((dataSize % 3) > 0 ? 1 : 0);
        // count is the row count rounded up: 7 items give 7 / 3 = 2 plus 1 for the remainder, so 3
        // rows, and the last row fills only its first cell, position 6.
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_filter_list, this, false);
            TextView tv = (TextView) layout.findViewById(R.id.specification_value_text_one);
            tv.setOnClickListener(this);
            // The first cell of a row is never past the end, since row i exists only when i * 3 is
            // below the size, so it needs no bounds check.
            int position = i * 3;
            ItemTag tag = new ItemTag();
            tag.position = position;
            tag.text = this.data.get(position);
            tv.setText(tag.text);
            tv.setTag(tag);
            if(selectTag != null && selectTag.equals(this.data.get(position))) {
                selectItem(tv);
            }

            position = i * 3 + 1;
            TextView tvTwo = (TextView) layout.findViewById(R.id.specification_value_text_two);
            // Cells past the end are INVISIBLE rather than GONE, so they keep their space in the
            // short last row.
            if(position >= dataSize) {
                tvTwo.setVisibility(View.INVISIBLE);
            } else {
                tag = new ItemTag();
                tag.position = position;
                tag.text = this.data.get(position);
                tvTwo.setText(tag.text);
                tvTwo.setTag(tag);
                tvTwo.setOnClickListener(this);
                tvTwo.setVisibility(View.VISIBLE);
                if(selectTag != null && selectTag.equals(this.data.get(position))) {
                    selectItem(tvTwo);
                }
            }

            position = i * 3 + 2;
            TextView tvThree = (TextView) layout.findViewById(R.id.specification_value_text_three);
            if(position >= dataSize) {
                tvThree.setVisibility(View.INVISIBLE);
            } else {
                tag = new ItemTag();
                tag.position = position;
                tag.text = this.data.get(position);
                tvThree.setText(tag.text);
                tvThree.setTag(tag);
                tvThree.setOnClickListener(this);
                tvThree.setVisibility(View.VISIBLE);
                if(selectTag != null && selectTag.equals(this.data.get(position))) {
                    selectItem(tvThree);
                }
            }

            addView(layout);
        }
    }

    public void setSelectTag(String tag) {
        selectTag = tag;
    }

    /**
     * Repeats the setData build using the list already stored.
     */
    private void rebuildItems() {
        removeAllViews();
        int dataSize = data.size();
        int count = dataSize / 3 + ((dataSize % 3) > 0 ? 1 : 0);
        for (int i = 0; i < count; i++) {
            LinearLayout layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.search_filter_list, this, false);
            TextView tv = (TextView) layout.findViewById(R.id.specification_value_text_one);
            tv.setOnClickListener(this);
            int position = i * 3;
            ItemTag tag = new ItemTag();
            tag.position = position;
            tag.text = data.get(position);
            tv.setText(tag.text);
            tv.setTag(tag);
            if(selectTag != null && selectTag.equals(data.get(position))) {
                selectItem(tv);
            }

            position = i * 3 + 1;
            TextView tvTwo = (TextView) layout.findViewById(R.id.specification_value_text_two);
            if(position >= dataSize) {
                tvTwo.setVisibility(View.INVISIBLE);
            } else {
                tag = new ItemTag();
                tag.position = position;
                tag.text = data.get(position);
                tvTwo.setText(tag.text);
                tvTwo.setTag(tag);
                tvTwo.setOnClickListener(this);
                tvTwo.setVisibility(View.VISIBLE);
                if(selectTag != null && selectTag.equals(data.get(position))) {
                    selectItem(tvTwo);
                }
            }

            position = i * 3 + 2;
            TextView tvThree = (TextView) layout.findViewById(R.id.specification_value_text_three);
            if(position >= dataSize) {
                tvThree.setVisibility(View.INVISIBLE);
            } else {
                tag = new ItemTag();
                tag.position = position;
                tag.text = data.get(position);
                tvThree.setText(tag.text);
                tvThree.setTag(tag);
                tvThree.setOnClickListener(this);
                tvThree.setVisibility(View.VISIBLE);
                if(selectTag != null && selectTag.equals(data.get(position))) {
                    selectItem(tvThree);
                }
            }
            addView(layout);
        }
    }

    public void setOnItemTextClickListener(OnItemTextClickListener listener) {
        itemTextClickListener = listener;
    }

    /**
     * Receives the item's index in the list given to setData and its text.
     */
    public interface OnItemTextClickListener {
        void onItemTextClick(int position, String text);
    }

    @Override
    public void onClick(View v) {
        // Only the cells built in this class register this listener, so the cast to TextView
        // holds.
        selectItem((TextView)v);
    }

    private void selectItem(TextView view) {
        // Tapping the current cell again fails this check, so it stays selected and the listener
        // is not called again; tapping cannot clear a selection.
        if(selectedView == null || selectedView != view) {
            if(selectedView != null) {
                selectedView.setSelected(false);
                // The previous cell goes back to the light gray resource color while the new one
                // turns white.
                selectedView.setTextColor(getResources().getColor(R.color.TextColorGrayLight));
            }
            selectedView = view;
            selectedView.setSelected(true);
            // Recording the text makes a later setData build highlight the same item again.
            selectTag = selectedView.getText().toString();
            selectedView.setTextColor(Color.WHITE);

            if(itemTextClickListener != null) {
                ItemTag tag = (ItemTag)view.getTag();
                itemTextClickListener.onItemTextClick(tag.position, tag.text);
            }
        }
    }
}
