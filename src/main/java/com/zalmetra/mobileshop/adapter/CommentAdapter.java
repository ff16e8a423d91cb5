/*
 * Lists ORDER items on top of ItemListAdapter. Each bind rebuilds the order's goods rows from
 * scratch through OrderGoodsAdapter.bindGoods. For order type 30, each unreviewed goods gets its
 * own review button and the order's action area is hidden; otherwise OrderActionHelper.bindActions
 * fills that area. setOrderType does not redraw, so the caller must refresh the list after
 * changing it.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;

/**
 * Orders, one a row: number and status, the goods, the amount and the order's actions. For the
 * orders to review (order type 30) each goods not reviewed yet has its own review button instead
 * of the order's actions.
 */
public class CommentAdapter extends ItemListAdapter<ORDER> {

    /** the order type of the list whose goods are reviewed one by one */
    private static final int TYPE_WAIT_COMMENT = 30;

    /**
     * Receives both the per-goods review taps and the order actions; it is called without a null
     * check.
     */
    private final OrderActionHelper.OrderActionListener listener;
    /**
     * Starts at 0, which is not the review type, so orders show their normal actions until
     * setOrderType(30) is called.
     */
    private int orderType;

    public CommentAdapter(Context context, OrderActionHelper.OrderActionListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public ORDER getOrder(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.order_list_item, convertView, parent);
        final ORDER order = getOrder(position);
        ((TextView) convertView.findViewById(R.id.order_item_sn)).setText(context.getString(R.string.order_sn, order.orderSn));
        ((TextView) convertView.findViewById(R.id.order_item_status)).setText(order.statusName);
        ((TextView) convertView.findViewById(R.id.order_item_amount)).setText(
                context.getString(R.string.order_amount, PriceFormatter.format(order.orderAmount)));

        boolean reviewGoods = orderType == TYPE_WAIT_COMMENT;
        LinearLayout goodsLayout = (LinearLayout) convertView.findViewById(R.id.order_item_goods);
        // The goods rows are cleared first because the row view may be recycled from another
        // order.
        goodsLayout.removeAllViews();
        for (final ORDER_GOODS goods : order.goodsList) {
            // Only in review mode are reviewed goods skipped: an order with three goods, one of
            // them reviewed, shows two rows. Outside review mode all goods are shown.
            if (reviewGoods && goods.commented) {
                continue;
            }
            View row = LayoutInflater.from(context).inflate(R.layout.order_goods_item, goodsLayout, false);
            // The count is shown as "x" plus the number, e.g. "x2".
            OrderGoodsAdapter.bindGoods(row, goods.image.url, goods.name, goods.attr, goods.price, "x" + goods.buyCount);
            View commentButton = row.findViewById(R.id.order_goods_comment);
            // The click listener is set even when the button is hidden, but it can only be tapped
            // in review mode.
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
        // In review mode the per-goods buttons replace the order actions, so the action area is
        // emptied and hidden.
        if (reviewGoods) {
            actions.removeAllViews();
            actions.setVisibility(View.GONE);
        } else {
            OrderActionHelper.bindActions(actions, order, listener);
        }
        return convertView;
    }
}
