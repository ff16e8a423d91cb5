package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods found for a photo tag; a tap on one is reported as action 0 (pick it).
 */
public class GoodsSearchTagAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<SIMPLEGOODS> goodsList = new ArrayList<>();
    private GoodsClickListener listener;

    public GoodsSearchTagAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setGoods(List<SIMPLEGOODS> goods) {
        goodsList = goods;
        notifyDataSetChanged();
    }

    public void setListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public SIMPLEGOODS getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.goods_search_tag_adapter_item, parent, false);
        }
        SIMPLEGOODS goods = getItem(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.goods_search_tag_image)).setImageURI(Uri.parse(goods.image.url));
        ((TextView) convertView.findViewById(R.id.goods_search_tag_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_search_tag_price)).setText(PriceFormatter.format(goods.price));
        GoodsClickListener.report(convertView, listener, 0, position);
        return convertView;
    }
}
