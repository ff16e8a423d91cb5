package com.zalmetra.mobileshop.adapter;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY;

import java.util.List;

/**
 * A user's diaries as a grid, {@value #COLUMNS} to a row: each cell shows the first photo and the
 * text. A tap on a cell goes to the listener as (row, index of the diary).
 */
public class DiaryListAdapter extends GridRowAdapter<DIARY> {

    public static final int COLUMNS = 3;

    public DiaryListAdapter() {
        super(COLUMNS, R.layout.diary_cell);
    }

    public void setOnGoodsClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setDiaries(List<DIARY> list) {
        setData(list);
    }

    public void addDiaries(List<DIARY> list) {
        addData(list);
    }

    public DIARY getDiary(int index) {
        return items.get(index);
    }

    @Override
    protected void bindCell(View cell, int index) {
        DIARY diary = items.get(index);
        DiaryAdapter.bindCover((SimpleDraweeView) cell.findViewById(R.id.diary_cell_image), diary);
        ((TextView) cell.findViewById(R.id.diary_cell_text)).setText(diary.content);
    }
}
