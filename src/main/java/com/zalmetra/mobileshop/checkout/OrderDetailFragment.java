/*
 * Loads one order by id through GoodsRequester and shows it. The fragment is the requester's
 * listener, so every reply comes back through onResponse: the order command fills the screen, and
 * any other command goes to the inherited onOrderAction. A reload starts on first show, on retry,
 * on pull refresh, when a BusEvent reports the order edited elsewhere, and after each order
 * change, which also stores the "op" result for the calling activity. The loading view covers the
 * content until the first order arrives; later failures leave the shown order in place.
 */
package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.CommentListActivity;
import com.zalmetra.mobileshop.activity.ModifyIdInfoActivity;
import com.zalmetra.mobileshop.adapter.OrderActionHelper;
import com.zalmetra.mobileshop.presenter.GoodsRequester;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.util.PriceFormatter;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.OrderGoodsListView;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * One order (argument order_id): status, consignee, goods, amounts and its actions. The
 * consignee's ID card can be corrected until the order ships. What the user did goes back to
 * the order list as the result extra "op": 1 cancelled or reviewed, 3 receipt confirmed.
 */
public class OrderDetailFragment extends OrderActionFragment implements View.OnClickListener {

    /**
     * Request code checked in onActivityResult; a RESULT_OK under it is reported as op 1 and
     * reloads the order.
     */
    private static final int REQUEST_COMMENT = 71;
    /** ModifyIdInfoActivity tells with a BusEvent of this type that it changed the order */
    private static final int EVENT_ORDER_INFO_CHANGED = 6;

    private String orderId;
    /**
     * Last order received; null until the first load succeeds, which is what onRequestError tests
     * to choose between the error screen and keeping the old data.
     */
    private ORDER order;
    private GoodsRequester orderLoader;
    private LoadingView loadingView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_detail_fragment, container, false);
        ((TextView) view.findViewById(R.id.top_view_text)).setText(R.string.order_detail_title);
        view.findViewById(R.id.top_view_back).setOnClickListener(this);
        view.findViewById(R.id.order_detail_id_card_modify).setOnClickListener(this);
        contentView = view.findViewById(R.id.content);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        // The fragment is the retry button's listener, so onClick needs the retry case.
        loadingView.setRetryBtnClick(this);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // order_id must be in the arguments; every load and reload uses it.
        orderId = getArguments().getString("order_id");
        orderLoader = new GoodsRequester(getActivity());
        orderLoader.setListener(this);
        // Registered here and unregistered in onDestroy, so edit events keep triggering reloads
        // for as long as the fragment exists.
        EventBus.getDefault().register(this);
        // Content stays hidden until showOrder has data for it.
        contentView.setVisibility(View.GONE);
        loadingView.showLoading();
        orderLoader.loadOrder(orderId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        if (event.getType() == EVENT_ORDER_INFO_CHANGED) {
            // Only the order is reloaded; the visible data stays until the reply replaces it.
            orderLoader.loadOrder(orderId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                getActivity().finish();
                break;
            case R.id.retry:
                loadingView.showLoading();
                orderLoader.loadOrder(orderId);
                break;
            case R.id.order_detail_id_card_modify:
                // Passes the order now shown; the modify button only becomes visible in showOrder,
                // so order is set by then.
                ModifyIdInfoActivity.start(getActivity(), order);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        String cmd = GoodsRequester.getApiName(url);
        if (GoodsRequester.CMD_ORDER.equals(cmd)) {
            // The requester holds the parsed order; it is kept here for showOrder and the ID-card
            // button.
            order = orderLoader.order;
            showOrder();
        } else {
            onOrderAction(cmd);
        }
    }

    @Override
    public void onRequestError(String url) {
        // Errors from action commands, and a failed reload while an order is already shown, leave
        // the screen as it is.
        if (GoodsRequester.CMD_ORDER.equals(GoodsRequester.getApiName(url)) && order == null) {
            loadingView.showNetworkError();
        }
    }

    /**
     * The order changed: tells the list and shows the order again.
     */
    @Override
    protected void onOrderChanged(int op) {
        Intent data = new Intent();
        data.putExtra("op", op);
        // Each change overwrites the result, so the list gets the last op: after a cancel and then
        // a receipt confirmation it sees 3.
        getActivity().setResult(Activity.RESULT_OK, data);
        // Reload so that status and actions match the server after the change.
        orderLoader.loadOrder(orderId);
    }

    private void showOrder() {
        View view = getView();
        // A reply can arrive after the view is destroyed; getView() is then null and nothing is
        // drawn.
        if (view == null || order == null) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.order_detail_status)).setText(order.statusName);
        ((TextView) view.findViewById(R.id.order_detail_consignee)).setText(order.consignee + "  " + order.phone);
        ((TextView) view.findViewById(R.id.order_detail_address)).setText(order.address);
        ((TextView) view.findViewById(R.id.order_detail_id_card)).setText(
                getString(R.string.order_detail_id_card, TextUtils.isEmpty(order.idCard) ? getString(R.string.order_detail_id_card_none) : order.idCard));
        // The ID card can be changed only while the order waits for payment or shipment; any other
        // status hides the modify button.
        boolean notShipped = order.status == ORDER.STATUS_WAIT_PAY || order.status == ORDER.STATUS_WAIT_SHIP;
        view.findViewById(R.id.order_detail_id_card_modify).setVisibility(notShipped ? View.VISIBLE : View.GONE);
        ((OrderGoodsListView) view.findViewById(R.id.order_detail_goods)).setData(order.goodsList);
        ((TextView) view.findViewById(R.id.order_detail_goods_amount)).setText(PriceFormatter.format(order.goodsAmount));
        ((TextView) view.findViewById(R.id.order_detail_shipping)).setText(PriceFormatter.format(order.shippingFee));
        ((TextView) view.findViewById(R.id.order_detail_bonus)).setText("-" + PriceFormatter.format(order.bonusMoney));
        ((TextView) view.findViewById(R.id.order_detail_total)).setText(PriceFormatter.format(order.orderAmount));
        ((TextView) view.findViewById(R.id.order_detail_sn)).setText(getString(R.string.order_sn, order.orderSn));
        ((TextView) view.findViewById(R.id.order_detail_time)).setText(getString(R.string.order_detail_time, order.createTime));
        // Builds the action buttons for the order's status, with this fragment handling their
        // clicks.
        OrderActionHelper.bindActions((ViewGroup) view.findViewById(R.id.order_detail_actions), order, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
            // A finished review counts as op 1, the same as a cancel.
            onOrderChanged(1);
        }
    }

    @Override
    public void onRefresh() {
        orderLoader.loadOrder(orderId);
    }

    @Override
    public void onCommentGoods(ORDER order, ORDER_GOODS goods) {
        // Opens the order's comment list whatever goods was tapped; the goods argument is not used
        // here.
        CommentListActivity.start(this, order);
    }
}
