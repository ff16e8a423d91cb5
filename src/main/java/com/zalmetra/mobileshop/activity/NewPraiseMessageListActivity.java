/*
 * Lists the user's new like notifications in a pull-to-refresh list, fetched page by page from
 * MessageApi with a cursor. onCreate sets up the views and adapter and makes the first load.
 * Refresh, load-more and retry all route into loadPraises, which either replaces the list or
 * appends to it and then moves the cursor to the last item's id. Successful replacing loads also
 * mark these notifications read.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PraiseMessageAdapter;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.protocol.entity.PraiseMessage;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新点赞消息列表页
 */
public class NewPraiseMessageListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {
    List<PraiseMessage> praises = new ArrayList<>();
    /**
     * Null for the first request, "0" after a refresh, and the last item's id after each non-empty
     * page.
     */
    String cursor;
    private TextView titleView;
    LoadingView loadingView;
    WDPullRefreshListView listView;
    PraiseMessageAdapter adapter;
    MessageApi dataManager;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewPraiseMessageListActivity.class);
        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_message_list);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(getString(R.string.new_praise_message));

        ImageView mBack = (ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry performs a replacing load with the current cursor.
                loadingView.showLoading();
                loadPraises(false);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        listView.setPullLoadEnable(false);
        dataManager = new MessageApi(this);
        adapter = new PraiseMessageAdapter(this);
        listView.setAdapter(adapter);
        loadingView.showLoading();
        loadPraises(false);

    }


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
        // Resetting to "0" makes the refresh start paging over instead of continuing from the last
        // item.
        cursor = "0";
        loadPraises(false);
    }

    @Override
    public final void onLoadMore() {
        loadPraises(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With visible false the load replaces the list, clearing praises and ending the refresh
     * indicator first; with visible true the page is appended without clearing.
     */
    private void loadPraises(final boolean visible) {
        dataManager.getPraiseMessages(cursor, new DataCallback<List<PraiseMessage>>() {
            @Override
            public void onSuccess(List<PraiseMessage>... result) {
                if (!visible) {
                    praises.clear();
                    listView.stopRefresh();
                }
                loadingView.setVisibility(View.GONE);
                listView.placeholder();
                if (result[0] != null && !result[0].isEmpty()) {
                    praises.addAll(result[0]);
                    adapter.setData(praises);
                    // Example: a page ending with id "15" sets cursor to "15" and enables
                    // load-more, so the next pull-up sends "15".
                    cursor = result[0].get(result[0].size() - 1).id;
                    listView.setPullLoadEnable(true);
                } else {
                    // The empty view appears only for an empty replacing load; an empty load-more
                    // keeps the list and just disables further loading.
                    if (!visible) {
                        loadingView.showEmptyView();
                        loadingView.setEmptyMsg("没有通知");
                        loadingView.setEmptyBtnVisible(false);
                    }
                    listView.setPullLoadEnable(false);
                }
                // markRead runs with this screen's fixed code after a successful replacing load;
                // both of its callbacks are empty.
                if (!visible)
                    dataManager.markRead(13, new DataCallback<Boolean>() {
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
                // Only a failed replacing load shows the network-error view; placeholder is called
                // after every failure.
                if (!visible) {
                    listView.stopRefresh();
                    loadingView.showNetworkError();
                }
                listView.placeholder();
            }
        });
    }
}
