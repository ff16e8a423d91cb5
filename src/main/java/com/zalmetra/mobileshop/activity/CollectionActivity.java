/*
 * Shows the user's collected goods in a pull-to-refresh list backed by CollectGoodsTask. The task
 * holds the goods list and the hasMore flag and reports back through onResponse and onError.
 * Refresh, load-more and retry all call into the task, and a Collect.getList response updates the
 * load-more state and rebinds the adapter. Deleting an item queues the goods in pendingRemovals
 * before calling cancelCollect. Each Collect.cancel response or error then takes one entry off the
 * queue, so the queue relies on responses arriving in send order. MobclickAgent page and session
 * tracking run in onResume and onPause.
 */
package com.zalmetra.mobileshop.activity;

import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.adapter.listener.ItemMenuListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.CollectionAdapter;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedList;

/**
 * 收藏
 */

public class CollectionActivity extends BaseActivity implements
        View.OnClickListener, RequestListener, PullRefreshListener {

    /**
     * Goods whose cancel requests are pending, in the order the requests were sent.
     */
    private final LinkedList<SIMPLEGOODS> pendingRemovals = new LinkedList<SIMPLEGOODS>();
    private WDPullRefreshListView listView;
    CollectionAdapter adapter;
    CollectGoodsTask collectionRequest;
    private LoadingView loadingView;
    private GoodsClickListener itemClickListener;
    private ItemMenuListener deleteListener;

    /**
     * The listeners are built in the constructor, but they read adapter and collectionRequest only
     * when invoked, which happens after onCreate has set both.
     */
    public CollectionActivity() {
        final CollectionActivity activity = this;
        this.itemClickListener = new GoodsClickListener() {
            @Override
            public final void onGoodsClick(int action, int position) {
                final SIMPLEGOODS goods = activity.adapter.getGoods(position);
                switch (action) {
                    // Action 0 routes to actionUrl only when the goods has an enabled action with
                    // a positive count. Action 1 always routes to goodsUrl, and any other action
                    // does nothing.
                    case 0:
                        if (goods.actionEnabled && goods.actionCount > 0) {
                            UrlRouter.route(activity, goods.actionUrl, false);
                        }
                        break;

                    case 1:
                        UrlRouter.route(activity, goods.goodsUrl, false);
                        break;
                }
            }
        };
        this.deleteListener = new ItemMenuListener() {
            @Override
            public final void onItemMenu(final int position) {
                final String[] items = {"删除"};
                // The dialog has a single item, so any selection means delete and the id argument
                // is not used.
                DialogUtils.showListDialog(activity, items, new DialogUtils.ItemSelectListener() {
                    @Override
                    public final void onItemSelected(int id) {
                        // The goods is looked up when the item is selected, using the position
                        // captured when the menu opened.
                        final SIMPLEGOODS goods = activity.adapter.getGoods(position);
                        // The goods is queued before the request is sent, so the matching response
                        // finds it at the head of the queue.
                        activity.pendingRemovals.add(goods);
                        activity.collectionRequest.cancelCollect(goods.goodsId);
                    }
                });
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.pageName = "favorite";
        this.setContentView(R.layout.activity_collection);
        this.findViewById(R.id.back).setOnClickListener(this);
        this.loadingView = (LoadingView) findViewById(R.id.loading);
        this.loadingView.setRetryBtnClick(this);
        this.loadingView.showLoading();
        this.loadingView.setEmptyBtnVisible(true);
        this.loadingView.setEmptyMsg(this.getString(R.string.collect_empty));
        this.loadingView.setEmptyIcon(R.drawable.ic_collect_empty);
        this.listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        this.listView.setVisibility(View.GONE);
        this.listView.setPullLoadEnable(true);
        this.listView.setRefreshLister(this);
        this.adapter = new CollectionAdapter();
        this.adapter.setGoodsClickListener(this.itemClickListener);
        this.adapter.setItemMenuListener(this.deleteListener);
        this.listView.setAdapter(this.adapter);
        this.collectionRequest = new CollectGoodsTask(this);
        this.collectionRequest.setRequestListener(this);

        this.collectionRequest.refresh();
    }

    /**
     * An empty task list swaps the list for the empty view. Otherwise the list is shown and the
     * adapter is rebound to the task's current goods.
     */
    private void refreshList() {
        if (this.collectionRequest.goodsList.size() == 0) {
            this.listView.setVisibility(View.GONE);
            this.loadingView.showEmptyView();
        } else {
            this.listView.setVisibility(View.VISIBLE);
            if (this.adapter != null) {
                this.adapter.setGoodsList(this.collectionRequest.goodsList);
            }
        }
    }

    @Override
    public final void onResponse(String api, JSONObject jsonObject, AjaxStatus status)
            throws JSONException {
        // The two response kinds are told apart by the API name that CollectGoodsTask extracts
        // from the URL.
        if ("Collect.getList".equals(CollectGoodsTask.getApiName(api))) {
            this.loadingView.setVisibility(View.GONE);
            this.listView.setVisibility(View.VISIBLE);
            this.listView.stopRefresh();
            this.listView.stopLoadMore();
            // hasMore from the task decides whether pulling up can load another page.
            if (this.collectionRequest.hasMore) {
                this.listView.setPullLoadEnable(true);
            } else {
                this.listView.setPullLoadEnable(false);
            }
            this.refreshList();
        } else if ("Collect.cancel".equals(CollectGoodsTask.getApiName(api))) {
            // The removed item is dropped locally by its goods id instead of reloading the
            // list.
            this.removePendingGoods();
            this.refreshList();
        }
    }

    /**
     * Takes the oldest pending goods and removes the first list entry with the same goodsId,
     * comparing both ids as strings. For example, with pending ids [12, 40], one cancel response
     * removes 12 and leaves 40 queued. If the id is no longer listed, nothing is removed, but the
     * entry is still dequeued.
     */
    private void removePendingGoods() {
        if (this.pendingRemovals.isEmpty()) {
            return;
        }
        final String id = String.valueOf(this.pendingRemovals.poll().goodsId);
        for (int i = 0; i < this.collectionRequest.goodsList.size(); i++) {
            if (id.equals(String.valueOf(this.collectionRequest.goodsList.get(i).goodsId))) {
                this.collectionRequest.goodsList.remove(i);
                return;
            }
        }
    }

    @Override
    public final void onError(String err) {
        // A failed cancel leaves its goods listed.
        if ("Collect.cancel".equals(CollectGoodsTask.getApiName(err))) {
            // Dequeuing here keeps later cancel responses paired with their own goods.
            this.pendingRemovals.poll();
        }
        // Any error, including a failed cancel, switches the loading view to its network error
        // state.
        this.loadingView.showNetworkError();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            // Retry hides the list and shows loading until the next getList response arrives.
            case R.id.retry:
                this.collectionRequest.refresh();
                this.loadingView.showLoading();
                this.listView.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public final void onRefresh() {
        //下拉刷新收藏列表
        this.collectionRequest.refresh();
    }

    @Override
    public final void onLoadMore() {
        //加载更多
        this.collectionRequest.loadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Collect"); //统计页面
        MobclickAgent.onResume(this, "YOUR_UMENG_APPKEY", ""); //统计时长
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Collect");
        MobclickAgent.onPause(this);
    }

}
