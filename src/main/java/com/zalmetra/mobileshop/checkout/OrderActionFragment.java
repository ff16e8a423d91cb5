package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.brirora.android.wxapi.WXPayEntryActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.pay.AlipayHelper;
import com.zalmetra.framework.pay.PayOrderInfo;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.ExpressActivity;
import com.zalmetra.mobileshop.adapter.OrderActionHelper;
import com.zalmetra.mobileshop.presenter.OrderService;
import com.zalmetra.mobileshop.presenter.PayManager;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_PAY_WX;
import com.zalmetra.mobileshop.protocol.entity.OrderAlipayInfo;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * A page that shows orders with their actions ({@link OrderActionHelper}): cancelling and
 * confirming receipt are asked first, paying lets the user pick the payment, tracking opens the
 * parcels. The answers of {@link #orderService} and {@link #payManager} go to the page's
 * onResponse, which hands them to {@link #onOrderAction}.
 */
abstract class OrderActionFragment extends Fragment implements RequestListener,
        OrderActionHelper.OrderActionListener {

    protected OrderService orderService;
    protected PayManager payManager;
    /** the order being paid */
    private ORDER payingOrder;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderService = new OrderService(getActivity());
        orderService.addListener(this);
        payManager = new PayManager(getActivity());
        payManager.addListener(this);
    }

    /**
     * An order was changed on the server: op 1 cancelled, 3 receipt confirmed.
     */
    protected abstract void onOrderChanged(int op);

    /**
     * Handles the answer of an order action command (cancel, confirm receipt, pay centre).
     */
    protected void onOrderAction(String cmd) {
        if (OrderService.CMD_CANCEL.equals(cmd)) {
            ToastUtils.show(getActivity(), getString(R.string.order_cancel_done));
            onOrderChanged(1);
        } else if (OrderService.CMD_CONFIRM_RECEIPT.equals(cmd)) {
            ToastUtils.show(getActivity(), getString(R.string.order_confirm_receipt_done));
            onOrderChanged(3);
        } else if (PayManager.CMD_PAY_CENTER.equals(cmd) && payingOrder != null) {
            pay(getActivity(), payManager.payInfo, payingOrder.orderId, payingOrder.orderAmount,
                    new ArrayList<>(Arrays.asList(payingOrder.payments)));
        }
    }

    /**
     * Hands the pay centre's answer for an order to its pay SDK; the result screen follows.
     */
    static void pay(Activity activity, PAYMENT payInfo, String orderId, String amount, ArrayList<PAYMENT> payments) {
        if (payInfo instanceof OrderAlipayInfo) {
            AlipayHelper.pay(activity, (OrderAlipayInfo) payInfo, new PayOrderInfo(orderId, amount, payments));
        } else if (payInfo instanceof ORDER_PAY_WX) {
            WXPayEntryActivity.pay(activity, (ORDER_PAY_WX) payInfo, orderId, amount, payments);
        }
    }

    /** Asks the question; OK runs the action. */
    private void confirm(int question, final Runnable action) {
        DialogUtils.showDialog(getActivity(), null, getString(question),
                getString(R.string.order_dialog_ok), getString(R.string.order_dialog_cancel), new DialogUtils.OkCancelListener() {
                    @Override
                    public void onOk() {
                        action.run();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    @Override
    public void onCancelOrder(final ORDER order) {
        confirm(R.string.order_cancel_confirm, () -> orderService.cancelOrder(order.orderId));
    }

    @Override
    public void onPayOrder(final ORDER order) {
        DialogUtils.showPaymentDialog(getActivity(), order, new DialogUtils.PaymentSelectListener() {
            @Override
            public void onPaymentSelected(PAYMENT payment) {
                payingOrder = order;
                payManager.pay(order.orderId, payment.type);
            }
        });
    }

    @Override
    public void onConfirmReceipt(final ORDER order) {
        confirm(R.string.order_confirm_receipt_confirm, () -> orderService.confirmReceipt(order.orderId));
    }

    @Override
    public void onDeleteOrder(ORDER order) {
    }

    @Override
    public void onTrackOrder(ORDER order) {
        ExpressActivity.start(getActivity(), order.subOrders);
    }

    @Override
    public void onBuyAgain(ORDER order) {
    }
}
