/*
 * Lists the followers of one user, with pull-to-refresh, paged loading and a follow/unfollow
 * toggle on each row. start() passes the target id under "dst_user_id". onCreate reads it, builds
 * the views and fetches the first page, or toasts and finishes when the id is empty. loadData asks
 * UserService.getFans for a page by cursor: refresh, retry and the initial load send "0" and
 * replace the list, while load-more sends the saved cursor and appends. Follow and unfollow go
 * through the same UserService and update only the tapped row on success. A default EventBus
 * subscription, registered in onCreate and removed in onDestroy, reloads the first page on events
 * of type 9.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.FollowListAdapter;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.FOLLOW_USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class FansListActivity extends BaseActivity implements View.OnClickListener,
        RequestListener, PullRefreshListener, FollowListAdapter.FollowListener {

    private TextView titleView;
    private ImageView backView;
    private WDPullRefreshListView listView;
    private FollowListAdapter adapter;
    private LoadingView loadingView;

    /**
     * Recomputed from each page's size and used to switch load-more on or off.
     */
    private boolean hasMore = false;
    /**
     * The paging cursor returned by the last successful fetch; it is sent back only for load-more.
     */
    private String cursor;
    /**
     * Accumulates every loaded page and is the list handed to the adapter.
     */
    private ArrayList<FOLLOW_USER> users = new ArrayList<>();
    private String dstUserId;
    private UserService followService;
    private int lastPage;

    public static void start(Activity activity, String dstUserId) {
        Intent intent = new Intent(activity, FansListActivity.class);
        intent.putExtra("dst_user_id", dstUserId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fans_list_activity);

        followService = new UserService(this);
        dstUserId = getIntent().getStringExtra("dst_user_id");

        initViews();

        // Registration below still runs on the finish path because there is no return, and
        // onDestroy unregisters in both cases.
        if (!TextUtils.isEmpty(dstUserId)) {
            loadData(false);
        } else {
            ToastUtils.showToast(FansListActivity.this, "参数错误");
            finish();
        }
        EventBus.getDefault().register(this);
    }

    private void initViews() {
        backView = (ImageView) findViewById(R.id.top_view_back);
        backView.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setVisibility(View.VISIBLE);
        // The title depends on whether the listed user is the signed-in user: "my fans" when it
        // is, otherwise "their fans".
        if (!USER_INFO.isCurrentUser(dstUserId)) {
            titleView.setText("TA的粉丝");
        } else {
            titleView.setText("我的粉丝");
        }
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.showLoading();
        loadingView.setRetryBtnClick(this);
        adapter = new FollowListAdapter(this, this);
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        listView.setAdapter(adapter);


        // The list stays hidden behind the loading view until the first successful load. Load-more
        // starts enabled and is then set from hasMore.
        loadingView.setEmptyBtnVisible(false);
        loadingView.showLoading();
        listView.setPullLoadEnable(true);
        listView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Events of type 9 reload from the first page, replacing the current rows.
        if (event.getType() == 9)
            loadData(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The retry button inside the loading view shows the spinner again and repeats a
            // first-page load.
            case R.id.retry:
                loadingView.showLoading();
                loadData(false);
                break;
            case R.id.top_view_back:
                onBackPressed();
                break;
        }
    }

    @Override
    public final void onRefresh() {
        loadData(false);
    }

    @Override
    public final void onLoadMore() {
        loadData(true);
    }

    @Override
    public final void follow(String userId, final int position) {
        // position is captured so the callback updates the row that was tapped. Errors are
        // ignored, leaving the row's state unchanged.
        followService.follow(userId, new DataCallback<Boolean>() {
            @Override
            public final void onSuccess(Boolean... objects) {
                adapter.setFollowState(position, true);
            }

            @Override
            public final void onError() {
            }
        });
    }

    @Override
    public final void unfollow(String userId, final int position) {
        followService.unfollow(userId, new DataCallback<Boolean>() {
            @Override
            public final void onSuccess(Boolean... objects) {
                adapter.setFollowState(position, false);
            }

            @Override
            public final void onError() {
            }
        });
    }

    @Override
    public final void openProfile(String userId) {
        PersonDetailActivity.start(this, userId);
    }

    private void loadData(final boolean loadMore) {
        // A new load always starts from cursor "0", and only load-more continues from the stored
        // cursor.
        followService.getFans(dstUserId, loadMore ? cursor : "0", new DataCallback<Object>() {
            @Override
            public final void onSuccess(Object... objects) {
                // Only a fresh load clears the accumulated rows; load-more appends to them.
                if (!loadMore) {
                    users.clear();
                }
                // The callback delivers the next cursor first and the page's user list second.
                cursor = (String)objects[0];
                ArrayList users = (ArrayList)objects[1];
                // A full page of 20 or more means another page may follow. For example, 20 rows
                // keep load-more enabled, while 13 rows turn it off.
                hasMore = users.size() >= 20;
                // The local users shadows the field, so the field is reached through
                // FansListActivity.this.
                FansListActivity.this.users.addAll(users);

                // Both indicators are stopped because either a refresh or a load-more may have
                // started this request.
                listView.stopRefresh();
                listView.stopLoadMore();
                if (!USER_INFO.isCurrentUser(dstUserId)) {
                    titleView.setText("TA的粉丝");
                } else {
                    titleView.setText("我的粉丝");
                }
                // An empty total, not an empty page, switches to the empty view with its own
                // message and icon.
                if (FansListActivity.this.users.size() == 0) {
                    listView.setVisibility(View.GONE);
                    loadingView.showEmptyView();
                    loadingView.setEmptyMsg(getString(R.string.fans_list_empty_msg));
                    loadingView.setEmptyIcon(R.drawable.icon_empty_fanslist);
                } else {
                    loadingView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    adapter.setUsers(FansListActivity.this.users);
                }
                if (hasMore) {
                    listView.setPullLoadEnable(true);
                } else {
                    listView.setPullLoadEnable(false);
                }
            }

            @Override
            public final void onError() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed load-more keeps the rows already shown; only a failed first-page load
                // replaces them with the network-error view.
                if (!loadMore)
                    loadingView.showNetworkError();
            }
        });
    }
}
