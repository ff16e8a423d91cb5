/*
 * Lists time-limited sale goods with pull-to-refresh and paging handled by TimeLimitGoodsModel,
 * which reports back to this activity as its RequestListener. onResponse stops both pull
 * indicators and enables load-more from model.hasMore. It then shows either the model's goods or
 * the empty view. Goods taps follow the same pattern as the other goods lists: collect an
 * uncollected item, or open its detail page. Grid or list display is switched through setShowType,
 * which saves the choice in AppPrefs. onResume and onPause report page start and end to the
 * analytics agent.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter.ShowType;
import com.zalmetra.mobileshop.presenter.CollectGoodsTask;
import com.zalmetra.mobileshop.presenter.TimeLimitGoodsModel;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 限时抢购
 */
public class TimeLimitGoodsListActivity extends BaseActivity implements View.OnClickListener, RequestListener,
        PullRefreshListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, TimeLimitGoodsListActivity.class);
        context.startActivity(intent);
    }

    private ImageView showTypeButton;
    private LoadingView loadingView;
    private WDPullRefreshListView listView;

    GoodsListAdapter adapter;

    private TimeLimitGoodsModel model;

    /**
     * Starts at the int default 0. setShowType acts only when the requested value differs from it.
     */
    private int showType;

    // item按钮点击回调
    private GoodsClickListener itemListener = new GoodsClickListener() {
        @Override
        public final void onGoodsClick(int type, int position) {
            final SIMPLEGOODS simplegoods = adapter.getGoods(position);
            switch (type) {
            case 0:
                // Only uncollected goods send a collect request, and success updates the local
                // item and redraws the list.
                if (simplegoods.collected == 0) {
                    CollectGoodsTask task = new CollectGoodsTask(TimeLimitGoodsListActivity.this);
                    task.setListener(new RequestListener() {
                        @Override
                        public final void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
                            simplegoods.collected = 1;
                            simplegoods.collectCount++;
                            adapter.notifyDataSetChanged();
                        }

                        @Override
                        public final void onError(String error) {
                            handleRequestError();
                        }
                    });
                    task.collect(simplegoods.goodsId);
                }
                break;
            case 1:
                Intent intent = new Intent(TimeLimitGoodsListActivity.this, GoodsDetailActivity.class);
                intent.putExtra("good_id", simplegoods.goodsId);
                startActivity(intent);
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_limit_time_goods_list);

        findViewById(R.id.back).setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        loadingView.showLoading();

        showTypeButton = (ImageView) findViewById(R.id.show_type);
        // The toggle button starts hidden, though its clicks still route to onClick.
        showTypeButton.setVisibility(View.GONE);
        showTypeButton.setOnClickListener(this);

        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setVisibility(View.GONE);
        // Load-more is allowed before the first page arrives; every response sets it from the model.
        listView.setPullLoadEnable(true);
        listView.setRefreshLister(this);
        adapter = new GoodsListAdapter(this);
        adapter.setOnGoodsClickListener(itemListener);
        listView.setAdapter(adapter);
        // Applies the grid layout and, through setShowType, also saves it as the stored
        // preference.
        setShowType(ShowType.GRID);

        model = new TimeLimitGoodsModel(this);
        model.setListener((RequestListener) this);
        // Loads the first page, and the result arrives in onResponse or onError.
        model.refresh();
    }

    @Override
    public final void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // The list is shown before the empty check; an empty result then hides it again.
        loadingView.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);

        listView.stopRefresh();
        listView.stopLoadMore();

        // Further pages can be loaded while the model reports more.
        listView.setPullLoadEnable(model.hasMore);
        // Both a refresh and a load-more show whatever goodsList the model now holds.
        if (model.goodsList.size() == 0) {
            listView.setVisibility(View.GONE);
            loadingView.showEmptyView();
        } else {
            listView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setData(model.goodsList);
            }
        }
    }

    /**
     * Applies the same empty-or-data display as onResponse, without touching the pull indicators
     * or load-more state.
     */
    private void refreshList() {
        if (model.goodsList.size() == 0) {
            listView.setVisibility(View.GONE);
            loadingView.showEmptyView();
        } else {
            listView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.setData(model.goodsList);
            }
        }
    }

    @Override
    public final void onError(String error) {
        // Both indicators are stopped so neither keeps spinning after a failure.
        listView.stopRefresh();
        listView.stopLoadMore();
        loadingView.showNetworkError();
    }

    @Override
    public final void onRefresh() {
        model.refresh();
    }

    @Override
    public final void onLoadMore() {
        // The model keeps the paging state, and its results come back through onResponse.
        model.loadMore();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The page name must match the one passed to onPageEnd in onPause for the pair to be
        // counted as one page view.
        MobclickAgent.onPageStart("Time limit");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Time limit");
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.show_type:
            // Flips between the two modes, and setShowType saves the new choice.
            if (showType == ShowType.LIST) {
                setShowType(ShowType.GRID);
            } else {
                setShowType(ShowType.LIST);
            }
            break;
        case R.id.retry:
            loadingView.showLoading();
            // The list is hidden before reloading so the loading view is all that shows, as on the
            // first load.
            listView.setVisibility(View.GONE);
            if (model != null) {
                model.refresh();
            }
            break;
        }
    }

    /**
     * 设置网格或者列表
     */
    private void setShowType(int t) {
        // The guard skips both the layout change and the preference write when the mode is
        // unchanged.
        if (showType != t) {
            if (t == ShowType.LIST) {
                showType = ShowType.LIST;
                listView.setPadding(0, 0, 0, 0);
                showTypeButton.setImageResource(R.drawable.ic_grid);
                if (adapter != null) {
                    adapter.setShowType(ShowType.LIST);
                }
            } else {
                // Grid mode gets a top padding of 10dp, converted to pixels for the current
                // screen, while list mode uses no padding.
                listView.setPadding(0, ToastUtils.dipToPx(this, 10), 0, 0);
                showType = ShowType.GRID;
                showTypeButton.setImageResource(R.drawable.ic_list);
                if (adapter != null) {
                    adapter.setShowType(ShowType.GRID);
                }
            }
            saveShowType();
        }
    }

    /**
     * 读取配置文件里面的网格或者列表
     *
     * @return ShowType
     */
    private static int readShowType() {
        // A stored 0, or no stored value, means list, and any other value means grid.
        int t = AppPrefs.getInt("collect_list_show_type", 0);
        if (t == 0) {
            return ShowType.LIST;
        } else {
            return ShowType.GRID;
        }
    }

    /**
     * 保存网格或者列表模式
     *
     */
    private void saveShowType() {
        // The mode is stored as 0 or 1 rather than as the ShowType value itself, matching how
        // readShowType decodes it.
        if (showType == ShowType.LIST) {
            AppPrefs.putInt("collect_list_show_type", 0);
        } else {
            AppPrefs.putInt("collect_list_show_type", 1);
        }
    }

}
