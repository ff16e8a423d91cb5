/*
 * Shows the goods of one category as a pull-to-refresh grid that loads more pages as the user
 * scrolls. A shared Filter holds the category id and sort order, GoodsListLoader fetches pages
 * into its goodsList and reports back here, and each answer hands the whole list to the adapter
 * and switches the loading view. Tapping a goods opens its detail page.
 */
package com.zalmetra.mobileshop.checkout;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONObject;

/**
 * The goods of one category (argument {@link #ARG_CAT_ID}) in a grid, in the order of
 * {@link #sortType}, page by page.
 */
public class GoodsFragment extends Fragment implements RequestListener, PullRefreshListener {

    /**
     * Without arguments categoryId stays null.
     */
    public static final String ARG_CAT_ID = "cat_id";

    /** the order of the goods; set it, then {@link #refresh()} */
    public String sortType = SortConstants.SORT_DEFAULT;

    private final Filter filter = new Filter();
    private LoadingView loadingView;
    private WDPullRefreshListView listView;
    private GoodsListAdapter adapter;
    private GoodsListLoader loader;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.goods_fragment, container, false);
        filter.categoryId = getArguments() == null ? null : getArguments().getString(ARG_CAT_ID);
        loadingView = (LoadingView) view.findViewById(R.id.goods_fragment_loading);
        listView = (WDPullRefreshListView) view.findViewById(R.id.goods_fragment_list);
        // The loading view switches between this list and its loading, empty and error states.
        loadingView.setContentView(listView);
        loadingView.setEmptyBtnVisible(false);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refresh();
            }
        });
        adapter = new GoodsListAdapter(getActivity());
        adapter.setShowType(GoodsListAdapter.ShowType.GRID);
        adapter.setOnGoodsClickListener(new GoodsClickListener() {
            @Override
            public void onGoodsClick(int type, int position) {
                GoodsDetailActivity.launch(getActivity(), adapter.getGoods(position).goodsId);
            }
        });
        listView.setAdapter(adapter);
        listView.setRefreshLister(this);
        loader = new GoodsListLoader(getActivity());
        loader.setRequestListener(this);
        // The first page is requested as soon as the view is built.
        refresh();
        return view;
    }

    /** Loads the first page again, in the order of sortType. */
    public void refresh() {
        // Before onCreateView the loader does not exist, so an early call does nothing; the load
        // in onCreateView then uses the current sortType.
        if (loader == null) {
            return;
        }
        loadingView.showLoading();
        filter.sortType = sortType;
        loader.load(filter, true);
    }

    @Override
    public void onRefresh() {
        // Takes sortType again like refresh, but without the full-screen loading state, since the
        // pull header already shows progress.
        filter.sortType = sortType;
        loader.load(filter, true);
    }

    @Override
    public void onLoadMore() {
        // Keeps the filter unchanged, so later pages continue in the same order.
        loader.load(filter);
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        // Answers that arrive after the view is gone are dropped.
        if (getView() == null) {
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        if (loader.goodsList.isEmpty()) {
            loadingView.showEmpty();
        } else {
            loadingView.showContent();
        }
        // The adapter always gets the loader's whole list, so pages are joined by the loader, not
        // here.
        adapter.setData(loader.goodsList);
        // Load more stays enabled only while the loader reports more pages.
        listView.setPullLoadEnable(loader.hasMore);
    }

    @Override
    public void onRequestError(String url) {
        if (getView() == null) {
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        // The error screen replaces the grid only when nothing is loaded; otherwise a failed page
        // just stops the indicators.
        if (loader.goodsList.isEmpty()) {
            loadingView.showNetworkError();
        }
    }
}
