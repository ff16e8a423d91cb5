package com.zalmetra.mobileshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's diaries as a grid, {@value #COLUMNS} to a row: each cell shows the first photo and the
 * text. A tap on a cell goes to the listener as (row, index of the diary).
 */
public class DiaryListAdapter extends BaseAdapter {

    public static final int COLUMNS = 3;

    private final ArrayList<DIARY> diaries = new ArrayList<>();
    private GoodsClickListener listener;

    public void setOnGoodsClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setDiaries(List<DIARY> list) {
        diaries.clear();
        if (list != null) {
            diaries.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addDiaries(List<DIARY> list) {
        diaries.addAll(list);
        notifyDataSetChanged();
    }

    public DIARY getDiary(int index) {
        return diaries.get(index);
    }

    @Override
    public int getCount() {
        return (diaries.size() + COLUMNS - 1) / COLUMNS;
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
    public View getView(final int row, View convertView, ViewGroup parent) {
        LinearLayout rowView = (LinearLayout) convertView;
        if (rowView == null) {
            rowView = new LinearLayout(parent.getContext());
            rowView.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            for (int i = 0; i < COLUMNS; i++) {
                View cell = inflater.inflate(R.layout.diary_cell, rowView, false);
                rowView.addView(cell, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            }
        }
        for (int i = 0; i < COLUMNS; i++) {
            View cell = rowView.getChildAt(i);
            final int index = row * COLUMNS + i;
            if (index >= diaries.size()) {
                cell.setVisibility(View.INVISIBLE);
                cell.setOnClickListener(null);
                continue;
            }
            DIARY diary = diaries.get(index);
            cell.setVisibility(View.VISIBLE);
            DiaryAdapter.bindCover((SimpleDraweeView) cell.findViewById(R.id.diary_cell_image), diary);
            ((TextView) cell.findViewById(R.id.diary_cell_text)).setText(diary.content);
            GoodsClickListener.report(cell, listener, row, index);
        }
        return rowView;
    }
}
