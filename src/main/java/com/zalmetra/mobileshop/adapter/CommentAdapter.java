package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

import java.util.ArrayList;

/**
 * Orders, one a row: number and status, the goods, the amount and the order's actions. For the
 * orders to review (order type 30) each goods not reviewed yet has its own review button instead
 * of the order's actions.
 */
public class CommentAdapter extends BaseAdapter {

    /** the order type of the list whose goods are reviewed one by one */
    private static final int TYPE_WAIT_COMMENT = 30;

    private final Context context;
    private final LayoutInflater inflater;
    private final OrderActionHelper.OrderActionListener listener;
    private final ArrayList<ORDER> orders = new ArrayList<>();
    private int orderType;

    public CommentAdapter(Context context, OrderActionHelper.OrderActionListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public void setData(ArrayList<ORDER> data) {
        orders.clear();
        orders.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(ArrayList<ORDER> data) {
        orders.addAll(data);
        notifyDataSetChanged();
    }

    public ORDER getOrder(int position) {
        return orders.get(position);
    }

    @Override
    public int getCount() {
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return getOrder(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_list_item, parent, false);
        }
        final ORDER order = getOrder(position);
        ((TextView) convertView.findViewById(R.id.order_item_sn)).setText(context.getString(R.string.order_sn, order.orderSn));
        ((TextView) convertView.findViewById(R.id.order_item_status)).setText(order.statusName);
        ((TextView) convertView.findViewById(R.id.order_item_amount)).setText(
                context.getString(R.string.order_amount, PriceFormatter.format(order.orderAmount)));

        boolean reviewGoods = orderType == TYPE_WAIT_COMMENT;
        LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.order_item_goods);
        goodsLayout.removeAllViews();
        for (final ORDER_GOODS goods : order.goodsList) {
            if (reviewGoods && goods.commented) {
                continue;
            }
            View row = inflater.inflate(R.layout.order_goods_item, goodsLayout, false);
            ((SimpleDraweeView) row.findViewById(R.id.order_info_goods_img)).setImageURI(Uri.parse(goods.image.url));
            ((TextView) row.findViewById(R.id.order_info_goods_name)).setText(goods.name);
            ((TextView) row.findViewById(R.id.order_info_goods_attr)).setText(goods.attr);
            ((TextView) row.findViewById(R.id.order_info_goods_price)).setText(PriceFormatter.format(goods.price));
            ((TextView) row.findViewById(R.id.order_info_goods_number)).setText("x" + goods.buyCount);
            View commentButton = row.findViewById(R.id.order_goods_comment);
            commentButton.setVisibility(reviewGoods ? View.VISIBLE : View.GONE);
            commentButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCommentGoods(order, goods);
                }
            });
            goodsLayout.addView(row);
        }

        ViewGroup actions = (ViewGroup) convertView.findViewById(R.id.order_item_actions);
        if (reviewGoods) {
            actions.removeAllViews();
            actions.setVisibility(View.GONE);
        } else {
            OrderActionHelper.bindActions(actions, order, listener);
        }
        return convertView;
    }
}
