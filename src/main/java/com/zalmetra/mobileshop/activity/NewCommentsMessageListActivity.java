/*
 * Lists the user's new comment notifications in a pull-to-refresh list, fetched page by page from
 * MessageApi with a cursor. onCreate wires the title, back button, loading view and adapter, then
 * starts the first load. Pull-down, pull-up and the loading view's retry button all go through
 * loadComments, whose flag chooses between replacing the list and appending to it. The cursor
 * field is the shared paging state: refresh resets it to "0", and each non-empty page moves it to
 * that page's last item id.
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
import com.zalmetra.mobileshop.adapter.CommentMessageAdapter;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.protocol.entity.CommentMessage;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新评论消息列表页
 */
public class NewCommentsMessageListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {
    private TextView titleView;
    LoadingView loadingView;
    WDPullRefreshListView listView;
    CommentMessageAdapter adapter;
    MessageApi dataManager;
    List<CommentMessage> comments = new ArrayList<>();
    /**
     * Paging cursor sent with every request. It stays null until a non-empty page arrives or a
     * refresh sets it to "0", so the first load from onCreate sends null.
     */
    String cursor;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewCommentsMessageListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_message_list);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(getString(R.string.new_comments_message));

        ImageView mBack = (ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadComments(false);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        listView.setPullLoadEnable(false);
        dataManager = new MessageApi(this);
        adapter = new CommentMessageAdapter(this);
        listView.setAdapter(adapter);
        loadingView.showLoading();
        loadComments(false);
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
        cursor = "0";
        loadComments(false);
    }

    @Override
    public final void onLoadMore() {
        loadComments(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * With visible false the list is replaced (first load, refresh, retry): the items are cleared,
     * the refresh indicator stops, the empty or error view may show and markRead is called. With
     * visible true the next page is appended and none of those steps run.
     */
    private void loadComments(final boolean visible) {
        dataManager.getCommentMessages(cursor, new DataCallback<List<CommentMessage>>() {
            @Override
            public void onSuccess(List<CommentMessage>... result) {
                if (!visible) {
                    comments.clear();
                    listView.stopRefresh();
                }
                loadingView.setVisibility(View.GONE);
                listView.placeholder();
                if (result[0] != null && !result[0].isEmpty()) {
                    comments.addAll(result[0]);
                    adapter.setData(comments);
                    // Example: a page whose items have ids "41", "40", "39" leaves cursor at "39",
                    // and the next onLoadMore sends "39".
                    cursor = result[0].get(result[0].size() - 1).id;
                    listView.setPullLoadEnable(true);
                } else {
                    // An empty result on a replacing load shows the empty view with its button
                    // hidden; an empty load-more only disables further load-more and keeps the
                    // items already listed.
                    if (!visible) {
                        loadingView.showEmptyView();
                        loadingView.setEmptyMsg("没有通知");
                        loadingView.setEmptyBtnVisible(false);
                    }
                    listView.setPullLoadEnable(false);
                }
                if (!visible)
                    dataManager.markRead(12, new DataCallback<Boolean>() {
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
                // A failed load-more shows nothing and keeps the list; only a failed replacing
                // load shows the network-error view, whose retry button reloads in replace mode.
                if (!visible) {
                    listView.stopRefresh();
                    loadingView.showNetworkError();
                }
                listView.placeholder();
            }
        });
    }
}
