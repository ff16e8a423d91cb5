package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.GoodsMessage;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The goods messages: the message's text above the goods it is about. A tap on the goods reports
 * view type 0, a tap on the text view type 1, each with the row's position.
 */
public class GoodsMessageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<GoodsMessage> messages = new ArrayList<>();
    private GoodsClickListener goodsClickListener;

    public GoodsMessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<GoodsMessage> data) {
        messages.clear();
        messages.addAll(data);
        notifyDataSetChanged();
    }

    public void setGoodsClickListener(GoodsClickListener listener) {
        goodsClickListener = listener;
    }

    /** The message of a row, or null. */
    public GoodsMessage getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public GoodsMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_goods_item, parent, false);
        }
        GoodsMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(message.title);
        ((TextView) convertView.findViewById(R.id.message_content)).setText(message.content);
        PraiseMessageAdapter.showImage((SimpleDraweeView) convertView.findViewById(R.id.message_goods_image),
                message.goods.image);
        ((TextView) convertView.findViewById(R.id.message_goods_name)).setText(message.goods.name);
        ((TextView) convertView.findViewById(R.id.message_goods_price)).setText(PriceFormatter.format(message.goods.price));
        convertView.findViewById(R.id.message_goods).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsClickListener != null) {
                    goodsClickListener.onGoodsClick(0, position);
                }
            }
        });
        convertView.findViewById(R.id.message_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (goodsClickListener != null) {
                    goodsClickListener.onGoodsClick(1, position);
                }
            }
        });
        return convertView;
    }
}
