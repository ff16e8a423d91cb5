package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.GoodsMessage;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * The goods messages: the message's text above the goods it is about. A tap on the goods reports
 * view type 0, a tap on the text view type 1, each with the row's position.
 */
public class GoodsMessageAdapter extends ItemListAdapter<GoodsMessage> {

    private GoodsClickListener goodsClickListener;

    public GoodsMessageAdapter(Context context) {
        super(context);
    }

    public void setGoodsClickListener(GoodsClickListener listener) {
        goodsClickListener = listener;
    }

    /** The message of a row, or null. */
    public GoodsMessage getMessage(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_goods_item, convertView, parent);
        GoodsMessage message = getItem(position);
        bindGoodsRow(convertView, message.title, message.content, message.goods.image, message.goods.name,
                message.goods.price);
        GoodsClickListener.report(convertView.findViewById(R.id.message_goods), goodsClickListener, 0, position);
        GoodsClickListener.report(convertView.findViewById(R.id.message_text), goodsClickListener, 1, position);
        return convertView;
    }

    /**
     * Fills a row of message_goods_item: the message's title and text, the goods' picture, name
     * and price.
     */
    static void bindGoodsRow(View row, String title, String content, String image, String name, String price) {
        ((TextView) row.findViewById(R.id.message_title)).setText(title);
        ((TextView) row.findViewById(R.id.message_content)).setText(content);
        showImage((SimpleDraweeView) row.findViewById(R.id.message_goods_image), image,
                R.drawable.default_image_small);
        ((TextView) row.findViewById(R.id.message_goods_name)).setText(name);
        ((TextView) row.findViewById(R.id.message_goods_price)).setText(PriceFormatter.format(price));
    }
}
