package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * Goods as rows: picture, name and price (the goods of the user's orders, to tag a diary photo).
 */
public class OrderGoodsAdapter extends BaseAdapter {

    private final Context context;
    private final ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();

    public OrderGoodsAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SIMPLEGOODS> list) {
        goodsList.clear();
        addData(list);
    }

    public void addData(List<SIMPLEGOODS> list) {
        if (list != null) {
            goodsList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public SIMPLEGOODS getGoods(int position) {
        return goodsList.get(position);
    }

    @Override
    public int getCount() {
        return goodsList.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.goods_search_tag_adapter_item, parent, false);
        }
        SIMPLEGOODS goods = goodsList.get(position);
        SimpleDraweeView image = (SimpleDraweeView) convertView.findViewById(R.id.goods_search_tag_image);
        if (goods.image != null && !TextUtils.isEmpty(goods.image.url)) {
            image.setImageURI(Uri.parse(goods.image.url));
        } else {
            image.setImageResource(R.drawable.default_image_small);
        }
        ((TextView) convertView.findViewById(R.id.goods_search_tag_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_search_tag_price)).setText(PriceFormatter.format(goods.price));
        return convertView;
    }
}
