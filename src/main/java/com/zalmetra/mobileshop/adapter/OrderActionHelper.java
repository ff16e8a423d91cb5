package com.zalmetra.mobileshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;

/**
 * The action buttons of an order, by its status: to pay (cancel, pay), to receive (track,
 * confirm receipt), to review (track, review). A tap goes to the {@link OrderActionListener}.
 */
public class OrderActionHelper {

    /**
     * What the user asked to do with an order.
     */
    public interface OrderActionListener {
        void onCancelOrder(ORDER order);

        void onPayOrder(ORDER order);

        void onConfirmReceipt(ORDER order);

        void onDeleteOrder(ORDER order);

        void onRefresh();

        void onTrackOrder(ORDER order);

        void onBuyAgain(ORDER order);

        /**
         * Review one goods of the order; goods is null for "review the order" (its goods not
         * reviewed yet).
         */
        void onCommentGoods(ORDER order, ORDER_GOODS goods);
    }

    private OrderActionHelper() {
    }

    /**
     * Puts the buttons of the order into container (emptied first); the container is hidden when
     * the order has none.
     */
    public static void bindActions(ViewGroup container, final ORDER order, final OrderActionListener listener) {
        container.removeAllViews();
        switch (order.status) {
            case ORDER.STATUS_WAIT_PAY:
                addButton(container, R.string.order_action_cancel, false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCancelOrder(order);
                    }
                });
                addButton(container, R.string.order_action_pay, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onPayOrder(order);
                    }
                });
                break;
            case ORDER.STATUS_WAIT_RECEIPT:
                addTrackButton(container, order, listener);
                addButton(container, R.string.order_action_confirm_receipt, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirmReceipt(order);
                    }
                });
                break;
            case ORDER.STATUS_WAIT_COMMENT:
                addTrackButton(container, order, listener);
                addButton(container, R.string.order_action_comment, true, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCommentGoods(order, null);
                    }
                });
                break;
            default:
                break;
        }
        container.setVisibility(container.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private static void addTrackButton(ViewGroup container, final ORDER order, final OrderActionListener listener) {
        addButton(container, R.string.order_action_track, false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTrackOrder(order);
            }
        });
    }

    private static void addButton(ViewGroup container, int textId, boolean primary, View.OnClickListener listener) {
        TextView button = (TextView) LayoutInflater.from(container.getContext())
                .inflate(primary ? R.layout.order_action_button_primary : R.layout.order_action_button, container, false);
        button.setText(textId);
        button.setOnClickListener(listener);
        container.addView(button);
    }
}
