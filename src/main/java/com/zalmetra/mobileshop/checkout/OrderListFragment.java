/*
 * Lists the orders of one type through the inherited orderService, one page at a time, with
 * pull-to-refresh for the first page and pull-up for the next. Every reply reaches onResponse: a
 * list reply replaces the rows when its offset was 0 and appends them otherwise, and any other
 * command goes to the inherited onOrderAction, whose changes lead to onOrderChanged and a reload.
 * Returning from a review also reloads. The loading view shows only while the list has no rows, as
 * loading, empty or network error.
 */
package com.zalmetra.mobileshop.checkout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.CommentActivity;
import com.zalmetra.mobileshop.activity.CommentListActivity;
import com.zalmetra.mobileshop.activity.OrderInfoActivity;
import com.zalmetra.mobileshop.adapter.CommentAdapter;
import com.zalmetra.mobileshop.presenter.OrderService;
import com.zalmetra.mobileshop.protocol.entity.ORDER;
import com.zalmetra.mobileshop.protocol.entity.ORDER_GOODS;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The orders of one type (a tab of OrderListActivity), a page at a time, with their actions. A
 * tap opens the order's detail.
 */
public class OrderListFragment extends OrderActionFragment implements PullRefreshListener {

    /**
     * Either request code with RESULT_OK reloads the first page.
     */
    private static final int REQUEST_COMMENT = 71;
    private static final int REQUEST_COMMENT_GOODS = 72;

    /**
     * Set by the tab owner through setOrderType and kept across recreation in the saved state.
     */
    private int orderType;
    private CommentAdapter adapter;
    private WDPullRefreshListView refreshListView;
    private LoadingView loadingView;
    /**
     * True after the first list reply, so onSelected does not start a second load while the first
     * is still running.
     */
    private boolean loaded;

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Falls back to the value set before, in case the key is absent.
            orderType = savedInstanceState.getInt("order_type", orderType);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("order_type", orderType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.order_list_fragment, container, false);
        loadingView = (LoadingView) view.findViewById(R.id.loading);
        loadingView.setEmptyMsg(getString(R.string.order_list_empty));
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        refreshListView = (WDPullRefreshListView) view.findViewById(R.id.wdListView);
        refreshListView.setRefreshLister(this);
        // Pull-up stays off until a reply says more orders exist.
        refreshListView.setPullLoadEnable(false);
        adapter = new CommentAdapter(getActivity(), this);
        // The adapter takes the type only here, so setOrderType has to run before the view is
        // created to reach it.
        adapter.setOrderType(orderType);
        refreshListView.setAdapter(adapter);
        refreshListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Rows count from the header: with one header, a tap at position 1 is order 0.
                // Positions outside the adapter, such as header or footer, are ignored.
                int index = position - refreshListView.getListView().getHeaderViewsCount();
                if (index >= 0 && index < adapter.getCount()) {
                    OrderInfoActivity.start(getActivity(), adapter.getOrder(index).orderId);
                }
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load, once the view and inherited state are ready.
        refresh();
    }

    /**
     * The tab became the current one: its orders are loaded again when they were before.
     */
    public void onSelected() {
        if (loaded) {
            refresh();
        }
    }

    /**
     * Loads the first page again.
     */
    public void refresh() {
        // Nothing is loaded while the inherited orderService is still null.
        if (orderService == null) {
            return;
        }
        // With rows on screen the list stays visible during the reload; the spinner is only for an
        // empty list.
        if (adapter.getCount() == 0) {
            loadingView.showLoading();
        }
        orderService.loadOrderList(orderType, 0);
    }

    @Override
    public void onRefresh() {
        refresh();
    }

    @Override
    public void onLoadMore() {
        // The row count is the offset: with 20 orders shown, the next page starts at 20.
        orderService.loadOrderList(orderType, adapter.getCount());
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        String cmd = OrderService.getApiName(url);
        if (OrderService.CMD_LIST.equals(cmd)) {
            loaded = true;
            // A copy, so the adapter holds its own list rather than the service's.
            ArrayList<ORDER> page = new ArrayList<>(orderService.orderList);
            // The offset the request was sent with tells a first page from a following one.
            if ("0".equals(OrderService.getParam(url, "offset"))) {
                adapter.setData(page);
                refreshListView.stopRefresh();
            } else {
                adapter.addData(page);
                refreshListView.stopLoadMore();
            }
            // hasMore from the reply decides whether pull-up can fetch another page.
            refreshListView.setPullLoadEnable(orderService.hasMore);
            if (adapter.getCount() == 0) {
                loadingView.showEmpty();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        } else {
            onOrderAction(cmd);
        }
    }

    @Override
    protected void onOrderChanged(int op) {
        refresh();
    }

    @Override
    public void onRequestError(String url) {
        if (OrderService.CMD_LIST.equals(OrderService.getApiName(url))) {
            // Which of the two was running is not tracked, so both are stopped.
            refreshListView.stopRefresh();
            refreshListView.stopLoadMore();
            // A failure with rows shown keeps them; only an empty list shows the error screen.
            if (adapter.getCount() == 0) {
                loadingView.showNetworkError();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if ((requestCode == REQUEST_COMMENT || requestCode == REQUEST_COMMENT_GOODS) && resultCode == Activity.RESULT_OK) {
            refresh();
        }
    }

    @Override
    public void onCommentGoods(ORDER order, ORDER_GOODS goods) {
        if (goods == null) {
            // Without a goods, the order's comment list opens; with one, the comment screen for
            // that goods opens.
            CommentListActivity.start(this, order);
        } else {
            CommentActivity.startForFragment(this, REQUEST_COMMENT_GOODS, order.orderId, goods);
        }
    }
}
