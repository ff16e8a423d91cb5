package com.zalmetra.mobileshop.adapter;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.protocol.entity.DIARY;

import java.util.ArrayList;

/**
 * The grid of a user's diaries under the names DiaryListActivity uses.
 */
public class DiaryAdapter2 extends DiaryListAdapter {

    public void setItemClickListener(GoodsClickListener listener) {
        setOnGoodsClickListener(listener);
    }

    public void setData(ArrayList<DIARY> diaries) {
        setDiaries(diaries);
    }
}
