/*
 * Lists goods so the user can pick one, and hands the pick back to the caller as the activity
 * result. onCreate sets up the loading view, the pull-refresh list and its adapter, then starts
 * the first load. Pull-to-refresh, pull-to-load and the retry button all go through loadGoods. Its
 * callback either replaces or extends the adapter's items and ends the list's refresh or load
 * state. Pull-to-load starts disabled and is turned on only after a reload returns 20 items.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.OrderGoodsAdapter;
import com.zalmetra.mobileshop.presenter.GoodsRequester;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class OrderGoodsListActivity extends BaseActivity implements PullRefreshListener {
    private WDPullRefreshListView refreshListView;
    private OrderGoodsAdapter goodsAdapter;
    private GoodsRequester goodsRequester;
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first loadGoods call, since every load goes through this requester.
        this.goodsRequester = new GoodsRequester(this);
        setContentView(R.layout.activity_order_goods_list);
        ((TextView) findViewById(R.id.top_view_text)).setText(R.string.community_tag_import_title);
        this.loadingView = (LoadingView) findViewById(R.id.loading);
        this.loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                loadingView.showLoading();
                loadGoods(false);
            }
        });
        this.refreshListView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        // Shown by the ListView whenever the adapter holds no items.
        this.refreshListView.getListView().setEmptyView(findViewById(R.id.empty_view));
        this.refreshListView.setRefreshLister(this);
        this.refreshListView.setPullLoadEnable(false);
        this.goodsAdapter = new OrderGoodsAdapter(this);
        this.refreshListView.setAdapter(this.goodsAdapter);
        this.refreshListView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView positions count header rows, so they are subtracted to index the
                // adapter; with one header, row 3 maps to item 2.
                SIMPLEGOODS goods = goodsAdapter.getGoods(position - refreshListView.getListView().getHeaderViewsCount());
                Intent intent = new Intent();
                intent.putExtra("goods", goods);
                // The chosen item travels in the "goods" extra.
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        this.loadingView.showLoading();
        loadGoods(false);
    }

    @Override
    public final void onLoadMore() {
        loadGoods(true);
    }

    @Override
    public final void onRefresh() {
        loadGoods(false);
    }

    // true appends the next page after the loaded items, false reloads from the start
    private void loadGoods(final boolean refresh) {
        // A load-more starts at the number of items already shown, so with 20 loaded the request
        // asks from offset 20; a reload asks from 0.
        this.goodsRequester.requestGoods(refresh ? this.goodsAdapter.getCount() : 0, new DataCallback<List<SIMPLEGOODS>>() {
            @Override
            public final void onSuccess(List<SIMPLEGOODS>... results) {
                loadingView.setVisibility(View.GONE);
                // A null list is treated as an empty page, so the branches below never see null.
                List<SIMPLEGOODS> list = results[0];
                if (list == null) {
                    list = new ArrayList<>();
                }
                if (refresh) {
                    // An empty next page ends paging by disabling pull-to-load; a non-empty one
                    // leaves the setting as it was.
                    if (list.size() <= 0) {
                        refreshListView.setPullLoadEnable(false);
                    }
                    refreshListView.stopLoadMore();
                    goodsAdapter.addData(list);
                } else {
                    // Exactly 20 items turns pull-to-load on; a shorter reload does not turn it
                    // off, so it keeps whatever state it had.
                    if (list.size() == 20) {
                        refreshListView.setPullLoadEnable(true);
                    }
                    if (list.size() == 0) {
                        refreshListView.showNoData();
                    }
                    refreshListView.stopRefresh();
                    goodsAdapter.setData(list);
                }
            }

            @Override
            public final void onError() {
                // The retry screen appears only when nothing is loaded; if items already show, a
                // failed load leaves them in place and just ends the spinner.
                if (goodsAdapter.getCount() == 0) {
                    loadingView.showRetry();
                }
                if (refresh) {
                    refreshListView.stopLoadMore();
                } else {
                    refreshListView.stopRefresh();
                }
            }
        });
    }
}
