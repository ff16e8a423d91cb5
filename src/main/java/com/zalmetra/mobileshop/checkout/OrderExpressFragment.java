/*
 * Shows where one shipped package is. The goods come from the sub_order argument; the carrier,
 * waybill number and steps come from one OrderService request. load hides the content behind the
 * loading view and asks for the express data by the package's order and invoice ids. onResponse
 * fills the screen from the data the service keeps, and onRequestError shows the error screen,
 * whose retry button calls load again.
 */
package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.OrderService;
import com.zalmetra.mobileshop.protocol.entity.SubOrder;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.OrderGoodsListView;

import org.json.JSONObject;

/**
 * The tracking of one package of an order (argument sub_order): carrier, waybill number, the
 * goods in it and the steps so far, newest first.
 */
public class OrderExpressFragment extends Fragment implements RequestListener {

    private SubOrder subOrder;
    private OrderService orderService;
    private LoadingView loadingView;
    private View contentView;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_express_fragment, container, false);
        contentView = view.findViewById(R.id.content);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the full request and hides the content again.
                load();
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // sub_order must be a parcelable in the arguments.
        subOrder = getArguments().getParcelable("sub_order");
        orderService = new OrderService(getActivity());
        orderService.addListener(this);
        ((OrderGoodsListView) getView().findViewById(R.id.express_goods)).setData(subOrder.goodsList);
        load();
    }

    private void load() {
        contentView.setVisibility(View.GONE);
        loadingView.showLoading();
        orderService.loadExpress(subOrder.orderId, subOrder.invoiceId);
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        View view = getView();
        // Skips replies that arrive after the view is gone.
        if (view == null) {
            return;
        }
        // The service keeps the parsed reply; every reply is read as express data, the only
        // request this fragment makes.
        OrderService.ExpressInfo express = orderService.express;
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.express_company)).setText(getString(R.string.express_company, express.shippingName));
        ((TextView) view.findViewById(R.id.express_invoice_no)).setText(getString(R.string.express_invoice_no, express.invoiceNo));
        LinearLayout stepsLayout = (LinearLayout) view.findViewById(R.id.express_steps);
        // Cleared first so a retry or a second reply does not add the step rows twice.
        stepsLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (OrderService.Step step : express.steps) {
            // Inflated with the parent for its layout params but not attached; addView attaches
            // it.
            View row = inflater.inflate(R.layout.express_step_item, stepsLayout, false);
            ((TextView) row.findViewById(R.id.express_step_context)).setText(step.context);
            ((TextView) row.findViewById(R.id.express_step_time)).setText(step.time);
            stepsLayout.addView(row);
        }
    }

    @Override
    public void onRequestError(String url) {
        loadingView.showNetworkError();
    }
}
