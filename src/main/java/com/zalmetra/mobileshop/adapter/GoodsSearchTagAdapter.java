/*
 * Lists goods as rows of picture, name and formatted price, kept in the ItemListAdapter item list;
 * each row hands its tap to the listener with action 0 and the row's position.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.List;

/**
 * Goods found for a photo tag; a tap on one is reported as action 0 (pick it).
 */
public class GoodsSearchTagAdapter extends ItemListAdapter<SIMPLEGOODS> {

    private GoodsClickListener listener;

    public GoodsSearchTagAdapter(Context context) {
        super(context);
    }

    /**
     * Replaces the shown goods; a null list leaves the adapter empty, because setData clears first
     * and addData skips null.
     */
    public void setGoods(List<SIMPLEGOODS> goods) {
        setData(goods);
    }

    public void setListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.goods_search_tag_adapter_item, convertView, parent);
        SIMPLEGOODS goods = getItem(position);
        ((SimpleDraweeView) convertView.findViewById(R.id.goods_search_tag_image)).setImageURI(Uri.parse(goods.image.url));
        ((TextView) convertView.findViewById(R.id.goods_search_tag_name)).setText(goods.name);
        ((TextView) convertView.findViewById(R.id.goods_search_tag_price)).setText(PriceFormatter.format(goods.price));
        // The whole row, not a single view in it, reports the tap, and a recycled row gets its
        // position bound again here each time it is drawn.
        GoodsClickListener.report(convertView, listener, 0, position);
        return convertView;
    }
}
