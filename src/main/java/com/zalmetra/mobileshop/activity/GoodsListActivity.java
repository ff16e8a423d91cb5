/*
 * Shows a pull-to-refresh list of goods matching a Filter, loaded through GoodsListLoader. The
 * filter arrives as an intent extra, usually built by start, and its sort type is reset to the
 * default. The activity registers itself as the loader's request listener, as the list's refresh
 * listener and as the click listener for back and retry. After each response it reads the loader's
 * goodsList and hasMore fields, which drive the adapter, the empty view and whether more can be
 * loaded. Changing the price sort rewrites filter.sortType, scrolls to the top and reloads;
 * tapping an item opens its detail page.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.PriceSortView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品列表页
 *
 */
public class GoodsListActivity extends BaseActivity implements View.OnClickListener, RequestListener, PullRefreshListener {
    private LoadingView loadingView; //loading view
    private PriceSortView sortView;

    private String title;
    /**
     * Query state shared by every load call; it remains an empty Filter when the intent carries
     * none.
     */
    Filter filter = new Filter();

    WDPullRefreshListView listView;
    GoodsListAdapter adapter;
    GoodsListLoader loader;

    /**
     * The given string becomes the title bar text, and a non-empty brandId is copied into the new
     * Filter sent as the "filter" extra.
     */
    public static void start(Context context, String filterString, String brandId) {
        Intent intent = new Intent(context, GoodsListActivity.class);
        intent.putExtra("title", filterString);
        Filter filter = new Filter();
        if (!TextUtils.isEmpty(null)) {
            filter.categoryId = null;
        }
        if (!TextUtils.isEmpty(brandId)) {
            filter.brandId = brandId;
        }
        intent.putExtra("filter", filter);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.brand_product_list_activity);

        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            Filter filter1 = intent.getParcelableExtra("filter");
            if (filter1 != null) {
                filter = filter1;
            }

        }
        // 初始化时，排序类型为默认
        filter.sortType = SortConstants.DEFAULT_SORT;
        loader = new GoodsListLoader(this);
        loader.setRequestListener(this);
        findViewById(R.id.top_view_back).setOnClickListener(this);
        sortView = (PriceSortView) findViewById(R.id.top_view_price_sort);
        sortView.setVisibility(View.VISIBLE);
        // A sort change jumps the list back to row 0, then reloads with the same second argument
        // that pull-to-refresh uses.
        sortView.setOnSortChangeListener(new PriceSortView.PriceSortChangeListener() {
            @Override
            public void onSortChanged(String sortType) {
                filter.sortType = sortType;
                if (listView != null) {
                    listView.getListView().setSelection(0);
                }
                loader.load(filter, true);
            }
        });
        ((TextView)findViewById(R.id.top_view_text)).setText(title);
        loadingView = (LoadingView) findViewById(R.id.loading);
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        loadingView.setRetryBtnClick(this);
        listView.setRefreshLister(this);
        adapter = new GoodsListAdapter(this);
        listView.setAdapter(adapter);
        // The adapter's goods are indexed by goodsIndex, not by the row position.
        adapter.setOnGoodsClickListener(new GoodsClickListener() {
            @Override
            public void onGoodsClick(int position, int goodsIndex) {
                GoodsDetailActivity.launch(GoodsListActivity.this, adapter.getGoods(goodsIndex).goodsId);
            }
        });
        // Until the first response the loading view is shown and the list hidden; onResponse or
        // onRequestError then decides what appears.
        loadingView.setEmptyBtnVisible(false);
        loadingView.showLoading();
        listView.setPullLoadEnable(true);
        listView.setVisibility(View.GONE);
        loader.load(filter, false);
    }
    /**
     * Repeats the intent-reading and loader setup that onCreate performs inline. Calling it
     * replaces the loader field with a new loader.
     */
    private void initData(){
        Intent intent = getIntent();
        if (intent != null) {
            title = intent.getStringExtra("title");
            Filter filter1 = intent.getParcelableExtra("filter");
            if (filter1 != null) {
                filter = filter1;
            }

        }
        // 初始化时，排序类型为默认
        filter.sortType = SortConstants.DEFAULT_SORT;
        loader = new GoodsListLoader(this);
        loader.setRequestListener(this);
    }
    /**
     * Repeats the view wiring that onCreate performs inline, without starting a load.
     */
    private void initViews(){
        findViewById(R.id.top_view_back).setOnClickListener(this);
        sortView = (PriceSortView) findViewById(R.id.top_view_price_sort);
        sortView.setVisibility(View.VISIBLE);
        sortView.setOnSortChangeListener(new PriceSortView.PriceSortChangeListener() {
            @Override
            public void onSortChanged(String sortType) {
                filter.sortType = sortType;
                if (listView != null) {
                    listView.getListView().setSelection(0);
                }
                loader.load(filter, true);
            }
        });
        ((TextView)findViewById(R.id.top_view_text)).setText(title);
        loadingView = (LoadingView) findViewById(R.id.loading);
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        loadingView.setRetryBtnClick(this);
        listView.setRefreshLister(this);
        adapter = new GoodsListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnGoodsClickListener(new GoodsClickListener() {
            @Override
            public void onGoodsClick(int position, int goodsIndex) {
                GoodsDetailActivity.launch(GoodsListActivity.this, adapter.getGoods(goodsIndex).goodsId);
            }
        });
        loadingView.setEmptyBtnVisible(false);
        loadingView.showLoading();
        listView.setPullLoadEnable(true);
        listView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        loader.load(filter, true);
    }

    @Override
    public void onLoadMore() {
        loader.load(filter);
    }

    @Override
    public void onResponse(String url, JSONObject result, AjaxStatus closeStatus) throws JSONException {
        listView.stopRefresh();
        listView.stopLoadMore();
        listView.setVisibility(View.VISIBLE);
        if (loader.goodsList.size() == 0){
            loadingView.showEmptyView();
        } else {
            loadingView.setVisibility(View.GONE);
        }
        adapter.setData(loader.goodsList);
        if (loader.hasMore) {
            listView.setPullLoadEnable(true);
        } else {
            listView.setPullLoadEnable(false);
        }
    }

    @Override
    public void onRequestError(String url) {
        loadingView.showNetworkError();
        listView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.top_view_back) {
            this.finish();
        } else if (v.getId() == R.id.retry){
            // Retry uses the one-argument load, the same call that load-more uses.
            loader.load(filter);
        }
    }
}
