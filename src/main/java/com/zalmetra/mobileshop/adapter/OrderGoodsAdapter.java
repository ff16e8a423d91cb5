package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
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
 * Goods the user ordered, one a row: picture, name, brand and price.
 */
public class OrderGoodsAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<SIMPLEGOODS> goods = new ArrayList<>();

    public OrderGoodsAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<SIMPLEGOODS> data) {
        goods.clear();
        goods.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<SIMPLEGOODS> data) {
        goods.addAll(data);
        notifyDataSetChanged();
    }

    public SIMPLEGOODS getGoods(int position) {
        return goods.get(position);
    }

    @Override
    public int getCount() {
        return goods.size();
    }

    @Override
    public Object getItem(int position) {
        return getGoods(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_info_goods_item, parent, false);
        }
        SIMPLEGOODS item = getGoods(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.order_info_goods_img)).setImageURI(Uri.parse(item.image.url));
        ((TextView) convertView.findViewById(R.id.order_info_goods_name)).setText(item.name);
        ((TextView) convertView.findViewById(R.id.order_info_goods_attr)).setText(item.brandName);
        ((TextView) convertView.findViewById(R.id.order_info_goods_price)).setText(PriceFormatter.format(item.price));
        ((TextView) convertView.findViewById(R.id.order_info_goods_number)).setText("");
        return convertView;
    }
}
