package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ArrivalMessage;

/**
 * The arrival notices: the message's text above the goods, with a buy button that shows whether
 * the goods can be bought now. The buy button reports action 0, a tap elsewhere on the row action
 * 1, each with the row's position.
 */
public class MessageAdapter extends ItemListAdapter<ArrivalMessage> {

    private GoodsClickListener actionListener;

    public MessageAdapter(Context context) {
        super(context);
    }

    public void setActionListener(GoodsClickListener listener) {
        actionListener = listener;
    }

    /** The message of a row, or null. */
    public ArrivalMessage getMessage(int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_goods_item, convertView, parent);
        ArrivalMessage message = getItem(position);
        GoodsMessageAdapter.bindGoodsRow(convertView, message.title, message.content, message.goods.image,
                message.goods.name, message.goods.price);
        TextView buyView = (TextView) convertView.findViewById(R.id.message_goods_buy);
        boolean canBuy = message.goods.canBuy && message.goods.stock > 0;
        buyView.setVisibility(View.VISIBLE);
        buyView.setText(canBuy ? "立即购买" : "已售罄");
        buyView.setTextColor(canBuy ? 0xffffffff : 0xff999999);
        buyView.setBackgroundResource(canBuy ? R.drawable.btn_red_round : R.drawable.bg_stroke_gray);
        GoodsClickListener.report(buyView, actionListener, 0, position);
        GoodsClickListener.report(convertView, actionListener, 1, position);
        return convertView;
    }
}
