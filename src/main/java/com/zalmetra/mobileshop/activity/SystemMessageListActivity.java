/*
 * Lists system messages in a pull-to-refresh list that pages with a cursor, the id of the last
 * message received. loadMessages sends the cursor to MessageApi. On a first-page or refresh
 * success it replaces the accumulated messages; on a load-more success it appends to them, and
 * either way it moves the cursor to the last new message. Load-more stays enabled only while pages
 * come back non-empty. After each successful first-page or refresh load, messages are marked read
 * through markAsRead, and that call's result is ignored.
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
import com.zalmetra.mobileshop.adapter.MessageListAdapter;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.protocol.entity.SystemMessage;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageListActivity extends BaseActivity implements View.OnClickListener,PullRefreshListener {

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemMessageListActivity.class);
        context.startActivity(intent);
    }

    private TextView titleView;
    WDPullRefreshListView pullListView;
    LoadingView loadingView;
    MessageApi messageModel;
    MessageListAdapter adapter;
    /**
     * Cursor sent with every request. It is null until the first page arrives, and onRefresh
     * resets it to "0".
     */
    String lastMessageId;
    /**
     * Accumulates all loaded pages. The same list instance is handed to the adapter each time.
     */
    List<SystemMessage> messages = new ArrayList<SystemMessage>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_message_list);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(getString(R.string.system_message));
        ImageView backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry reloads as a first page but keeps the current cursor.
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadingView.showLoading();
                loadMessages(false);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        pullListView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        pullListView.setRefreshLister(this);
        // Load-more stays off until a non-empty page arrives.
        pullListView.setPullLoadEnable(false);
        messageModel = new MessageApi(this);
        adapter = new MessageListAdapter(this);
        pullListView.setAdapter(adapter);
        loadingView.showLoading();
        loadMessages(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
        }
    }


    @Override
    public void onRefresh() {
        // The cursor is reset before loading, and because loadMore is false the result replaces
        // the whole list.
        lastMessageId = "0";
        loadMessages(false);
    }

    @Override
    public void onLoadMore() {
        loadMessages(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * loadMore selects between appending a page and replacing the list.
     */
    private void loadMessages(final boolean loadMore) {
        messageModel.loadSystemMessages(lastMessageId, new DataCallback<List<SystemMessage>>() {

            @Override
            public void onSuccess(List<SystemMessage>[] value) {
                if (!loadMore) {
                    // The list is cleared only after a successful response, so a failed refresh
                    // keeps the old messages on screen.
                    messages.clear();
                    pullListView.stopRefresh();
                }
                loadingView.setVisibility(View.GONE);
                pullListView.stopLoadMore();
                // The callback receives an array of lists, and only the first element carries the
                // page.
                List<SystemMessage> list = value[0];
                if (list != null && !list.isEmpty()) {
                    messages.addAll(list);
                    adapter.setData(messages);
                    // For example, if a page ends with message id "57", the next load-more sends
                    // "57".
                    lastMessageId = list.get(list.size() - 1).messageId;
                    pullListView.setPullLoadEnable(true);
                } else {
                    // An empty load-more page only turns off further loading. An empty first page
                    // shows the empty view with its button hidden.
                    if (!loadMore) {
                        loadingView.showEmptyView();
                        loadingView.setEmptyMsg("没有通知");
                        loadingView.setEmptyBtnVisible(false);
                    }
                    pullListView.setPullLoadEnable(false);
                }
                if (!loadMore){
                    // The constant 1 is passed as given, and both callbacks are left empty.
                    messageModel.markAsRead(1, new DataCallback<Boolean>() {
                        @Override
                        public void onSuccess(Boolean... value) {
                        }

                        @Override
                        public void onFailure() {
                        }
                    });
                }
            }

            @Override
            public void onFailure() {
                // A failed load-more keeps the list and only stops its indicator. A failed first
                // page or refresh shows the network error.
                if (!loadMore) {
                    pullListView.stopRefresh();
                    loadingView.showNetworkError();
                }
                pullListView.stopLoadMore();
            }
        });
    }
}
