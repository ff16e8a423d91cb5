/*
 * Lists the user's new goods notifications, paged from MessageApi by a cursor, and opens a tapped
 * item's goods or link through UrlRouter. loadGoods drives every load: onCreate, pull-down,
 * pull-up and retry all call it. Its flag picks between replacing the list and appending a page,
 * and the cursor then moves to the last item's id. A second service, ApiService, reports its
 * responses to this activity through RequestListener, and onResponse shows a toast when the
 * reported action is Cart.add.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsMessageAdapter;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.protocol.entity.GoodsMessage;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新商品消息列表页
 */
public class NewGoodsMessageListActivity extends BaseActivity implements View.OnClickListener, RequestListener, PullRefreshListener {
    List<GoodsMessage> goods = new ArrayList<>();
    /**
     * Paging cursor: null before the first non-empty page, "0" after onRefresh, and otherwise the
     * last received item's id.
     */
    String cursor;
    private TextView titleView;
    LoadingView loadingView;
    WDPullRefreshListView listView;
    GoodsMessageAdapter adapter;
    MessageApi dataManager;
    private ApiService goodsPresenter;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewGoodsMessageListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_message_list);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(getString(R.string.new_goods_message));

        ImageView mBack = (ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
        // Only this message list makes the cart view in the shared layout visible.
        findViewById(R.id.cart_view).setVisibility(View.VISIBLE);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry repeats a replacing load with the current cursor.
                loadingView.showLoading();
                loadGoods(false);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        listView.setPullLoadEnable(false);
        dataManager = new MessageApi(this);
        goodsPresenter = new ApiService(this);
        // Routes ApiService responses to onResponse.
        goodsPresenter.setRequestListener(this);
        adapter = new GoodsMessageAdapter(this);
        listView.setAdapter(adapter);
        adapter.setGoodsClickListener(cartClickListener);
        loadingView.showLoading();
        loadGoods(false);
    }

    /**
     * Opens the goods (view type 0, only when on sale and in stock) or the message's link (view type 1).
     */
    private GoodsClickListener cartClickListener = new GoodsClickListener() {
        @Override
        public void onItemClick(int viewType, int position) {
            GoodsMessage item = adapter.getMessage(position);
            if (item == null)
                return;
            switch (viewType) {
                case 0:
                    // A goods item opens only when onSale is true and stock is at least 1; for
                    // example, stock 0 makes the tap do nothing.
                    if (item.goods.onSale && item.goods.stock > 0)
                        UrlRouter.open(NewGoodsMessageListActivity.this, item.goods.url, false);
                    break;
                case 1:
                    UrlRouter.open(NewGoodsMessageListActivity.this, item.url, false);
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onRefresh() {
        cursor = "0";
        loadGoods(false);
    }

    @Override
    public final void onLoadMore() {
        loadGoods(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    /*
     * 加入购物车
     * @param url
     * @param json
     */
    @Override
    public final void onResponse(final String url, final JSONObject json, final AjaxStatus status) throws JSONException {
        // The action name is derived from the request url by ApiService.getAction; responses for
        // any other action are ignored here.
        String action = ApiService.getAction(url);
        if ("Cart.add".equals(action)) {
            ToastUtils.show(this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
        }
    }

    /*
     * 请求失败
     *
     * @param msg
     */
    @Override
    public final void onRequestFailed(final String msg) {
        // Failures are left entirely to BaseActivity's handling.
        super.onRequestFailed(msg);
    }

    /**
     * With visible false the list is replaced, and the empty or error view may show and messages
     * are marked read. With visible true the next page is appended without touching those views.
     */
    private void loadGoods(final boolean visible) {
        dataManager.getGoodsMessages(cursor, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... result) {
                if (!visible) {
                    goods.clear();
                    listView.stopRefresh();
                }
                loadingView.setVisibility(View.GONE);
                listView.placeholder();
                // This callback is typed Object, so the first result is cast to the goods list; a
                // null result falls through to the empty branch below.
                List<GoodsMessage> resultList = (List<GoodsMessage>) result[0];
                if (resultList != null && !resultList.isEmpty()) {
                    goods.addAll(resultList);
                    adapter.setData(goods);
                    // Example: a page ending with id "120" sets cursor to "120", which the next
                    // onLoadMore sends.
                    cursor = resultList.get(resultList.size() - 1).id;
                    listView.setPullLoadEnable(true);
                } else {
                    // Only a replacing load with no items shows the empty view, with its button
                    // hidden; an empty further page just stops load-more.
                    if (!visible) {
                        loadingView.showEmptyView();
                        loadingView.setEmptyMsg("没有通知");
                        loadingView.setEmptyBtnVisible(false);
                    }
                    listView.setPullLoadEnable(false);
                }
                // Goods notifications are marked read with this screen's fixed code after each
                // successful replacing load; the outcome is not checked.
                if (!visible)
                    dataManager.markRead(22, new DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean... result) {
                        }

                        @Override
                        public void onError() {
                        }
                    });
            }

            @Override
            public void onError() {
                // A failed load-more keeps the current goods and shows no error view.
                if (!visible) {
                    listView.stopRefresh();
                    loadingView.showNetworkError();
                }
                listView.placeholder();
            }
        });
    }
}
