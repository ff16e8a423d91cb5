package com.zalmetra.mobileshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Items as a grid in a list: each row a line of equal cells of one layout. A tap on a cell goes
 * to the listener as (row, index of the item); a subclass fills the cells.
 */
public abstract class GridRowAdapter<T> extends BaseAdapter {

    private final int columns;
    private final int cellLayout;
    protected final ArrayList<T> items = new ArrayList<>();
    protected GoodsClickListener listener;

    protected GridRowAdapter(int columns, int cellLayout) {
        this.columns = columns;
        this.cellLayout = cellLayout;
    }

    /** Shows these items in place of those before. */
    public void setData(List<T> list) {
        items.clear();
        addData(list);
    }

    /** Adds items at the end. */
    public void addData(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** Fills the cell of an item. */
    protected abstract void bindCell(View cell, int index);

    @Override
    public int getCount() {
        return (items.size() + columns - 1) / columns;
    }

    @Override
    public Object getItem(int row) {
        return null;
    }

    @Override
    public long getItemId(int row) {
        return row;
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(parent.getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            for (int i = 0; i < columns; i++) {
                View cell = inflater.inflate(cellLayout, rowView, false);
                rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < columns; i++) {
            View cell = rowView.getChildAt(i);
            int index = row * columns + i;
            if (index >= items.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            cell.setVisibility(View.VISIBLE);
            bindCell(cell, index);
            GoodsClickListener.report(cell, listener, row, index);
        }
        return rowView;
    }
}
