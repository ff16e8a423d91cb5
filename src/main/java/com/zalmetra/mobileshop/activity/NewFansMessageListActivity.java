/*
 * Lists the user's new follower notifications, paged from MessageApi by a cursor, and lets each
 * row follow or unfollow its user through UserService. Loading works as in the other message
 * lists: onCreate, pull-down, pull-up and retry all call loadFans, which either replaces the list
 * or appends a page and then moves the cursor to the last item's id. Follow actions arrive from
 * the adapter through the FollowListener registered in onCreate. On success, the new state is
 * written back into the adapter at the row's position.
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
import com.zalmetra.mobileshop.adapter.FansMessageAdapter;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.FansMessage;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 新粉丝消息列表页
 */
public class NewFansMessageListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener, FansMessageAdapter.FollowListener {
    LoadingView loadingView;
    WDPullRefreshListView listView;
    FansMessageAdapter adapter;
    MessageApi dataManager;
    List<FansMessage> fans = new ArrayList<>();
    /**
     * Null before the first non-empty page and "0" after a refresh; otherwise it holds the id of
     * the last follower item received.
     */
    String cursor;
    private UserService fansPresenter;
    private TextView titleView;

    public static void start(Context context) {
        Intent intent = new Intent(context, NewFansMessageListActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.actvity_message_list);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(getString(R.string.new_fans_message));

        ImageView mBack = (ImageView) findViewById(R.id.top_view_back);
        mBack.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads in replace mode with whatever cursor is current, which is still
                // null if the very first load failed.
                loadingView.showLoading();
                loadFans(false);
            }
        });
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        listView.setPullLoadEnable(false);
        dataManager = new MessageApi(this);
        fansPresenter = new UserService(this);
        adapter = new FansMessageAdapter(this);
        listView.setAdapter(adapter);
        // Registering this activity lets the adapter's follow buttons reach onFollow and
        // onUnfollow.
        adapter.setFollowListener(this);
        loadingView.showLoading();
        loadFans(false);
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
        loadFans(false);
    }

    @Override
    public final void onLoadMore() {
        loadFans(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Replace mode (visible false) clears fans and ends the refresh animation before the new page
     * is added. Append mode (true) keeps the existing items and only extends them.
     */
    private void loadFans(final boolean visible) {
        dataManager.getFansMessages(cursor, new DataCallback<List<FansMessage>>() {
            @Override
            public void onSuccess(List<FansMessage>... result) {
                if (!visible) {
                    fans.clear();
                    listView.stopRefresh();
                }
                loadingView.setVisibility(View.GONE);
                listView.placeholder();
                if (result[0] != null && !result[0].isEmpty()) {
                    fans.addAll(result[0]);
                    adapter.setData(fans);
                    // Example: if the page ends with an item whose id is "907", the next load-more
                    // request sends "907".
                    cursor = result[0].get(result[0].size() - 1).id;
                    listView.setPullLoadEnable(true);
                } else {
                    if (!visible) {
                        loadingView.showEmptyView();
                        loadingView.setEmptyMsg("没有通知");
                        loadingView.setEmptyBtnVisible(false);
                    }
                    listView.setPullLoadEnable(false);
                }
                // Follower notifications are marked read only after a successful replacing load,
                // using this screen's fixed code; the result is ignored either way.
                if (!visible)
                    dataManager.markRead(11, new DataCallback<Boolean>() {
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
                // Only replacing loads switch to the network-error view; a failed load-more leaves
                // the shown followers as they are.
                if (!visible) {
                    listView.stopRefresh();
                    loadingView.showNetworkError();
                }
                listView.placeholder();
            }
        });
    }

    /*
     * 关注用户
	 * 
	 * @param userId
	 * 
	 * @param position
	 */
    @Override
    public final void onFollow(final String userId, final int position) {
        // The adapter row is switched to followed only after the server confirms; on error the row
        // keeps its previous state and no message is shown.
        fansPresenter.follow(userId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean... result) {

                adapter.setFollowed(position, true);
            }

            @Override
            public void onError() {

            }

        });
    }

    /*
     * 取消关注
	 * 
	 * @param userId
	 * 
	 * @param position
	 */
    @Override
    public final void onUnfollow(final String userId, final int position) {
        // Works like onFollow: the row becomes unfollowed only on success, and a failure is
        // silently dropped.
        fansPresenter.unfollow(userId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(final Boolean... result) {
                adapter.setFollowed(position, false);
            }

            @Override
            public void onError() {

            }

        });

    }
}
