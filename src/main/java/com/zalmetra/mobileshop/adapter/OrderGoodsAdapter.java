package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * Goods the user ordered, one a row: picture, name, brand and price.
 */
public class OrderGoodsAdapter extends ItemListAdapter<SIMPLEGOODS> {

    public OrderGoodsAdapter(Context context) {
        super(context);
    }

    public SIMPLEGOODS getGoods(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.order_info_goods_item, convertView, parent);
        SIMPLEGOODS item = getGoods(position);
        bindGoods(convertView, item.image.url, item.name, item.brandName, item.price, "");
        return convertView;
    }

    /**
     * Fills a goods row of an order (order_info_goods_item and the like): picture, name, the line
     * under it, price and the count text.
     */
    static void bindGoods(View row, String image, String name, String attr, String price, String number) {
        ((SimpleDraweeView) row.findViewById(R.id.order_info_goods_img)).setImageURI(Uri.parse(image));
        ((TextView) row.findViewById(R.id.order_info_goods_name)).setText(name);
        ((TextView) row.findViewById(R.id.order_info_goods_attr)).setText(attr);
        ((TextView) row.findViewById(R.id.order_info_goods_price)).setText(PriceFormatter.format(price));
        ((TextView) row.findViewById(R.id.order_info_goods_number)).setText(number);
    }
}
