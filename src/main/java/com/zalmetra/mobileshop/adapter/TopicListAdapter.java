package com.zalmetra.mobileshop.adapter;

import android.content.Context;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;

import java.util.ArrayList;

/**
 * The topic rows under the names TopicFavListActivity uses: a tap goes to the listener as
 * (0, position).
 */
public class TopicListAdapter extends TopicAdapter {

    private GoodsClickListener itemListener;

    public TopicListAdapter(Context context) {
    }

    public void setData(ArrayList<TopicInfo> list) {
        setTopics(list);
    }

    public void setOnItemClickListener(GoodsClickListener listener) {
        itemListener = listener;
    }

    @Override
    protected void onRowClick(int position) {
        if (itemListener != null) {
            itemListener.onGoodsClick(0, position);
        }
    }
}
