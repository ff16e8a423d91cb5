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
import com.zalmetra.mobileshop.protocol.entity.ArrivalMessage;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;
import java.util.List;

/**
 * The arrival notices: the message's text above the goods, with a buy button that shows whether
 * the goods can be bought now. The buy button reports action 0, a tap elsewhere on the row action
 * 1, each with the row's position.
 */
public class MessageAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<ArrivalMessage> messages = new ArrayList<>();
    private GoodsClickListener actionListener;

    public MessageAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<ArrivalMessage> data) {
        messages.clear();
        messages.addAll(data);
        notifyDataSetChanged();
    }

    public void setActionListener(GoodsClickListener listener) {
        actionListener = listener;
    }

    /** The message of a row, or null. */
    public ArrivalMessage getMessage(int position) {
        return position >= 0 && position < messages.size() ? messages.get(position) : null;
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public ArrivalMessage getItem(int position) {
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
        ArrivalMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(message.title);
        ((TextView) convertView.findViewById(R.id.message_content)).setText(message.content);
        PraiseMessageAdapter.showImage((SimpleDraweeView) convertView.findViewById(R.id.message_goods_image),
                message.goods.image);
        ((TextView) convertView.findViewById(R.id.message_goods_name)).setText(message.goods.name);
        ((TextView) convertView.findViewById(R.id.message_goods_price)).setText(PriceFormatter.format(message.goods.price));
        TextView buyView = (TextView) convertView.findViewById(R.id.message_goods_buy);
        boolean canBuy = message.goods.canBuy && message.goods.stock > 0;
        buyView.setVisibility(View.VISIBLE);
        buyView.setText(canBuy ? "立即购买" : "已售罄");
        buyView.setTextColor(canBuy ? 0xffffffff : 0xff999999);
        buyView.setBackgroundResource(canBuy ? R.drawable.btn_red_round : R.drawable.bg_stroke_gray);
        buyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onGoodsClick(0, position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    actionListener.onGoodsClick(1, position);
                }
            }
        });
        return convertView;
    }
}
