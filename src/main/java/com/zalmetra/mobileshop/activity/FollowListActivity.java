/*
 * Shows the users a given user follows as a pull-to-refresh list paged by a server cursor, and
 * lets the viewer follow or unfollow each entry. onCreate reads the user id, builds the views and
 * loads the first page. Refresh, retry and a type 9 bus event reload from the start, while
 * load-more continues from nextCursor. loadData keeps followList, nextCursor and hasMore in step
 * and chooses between the list, the empty view and the error view.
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
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.FollowAdapter;
import com.zalmetra.mobileshop.adapter.FollowListAdapter;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.FOLLOW_USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

public class FollowListActivity extends BaseActivity implements View.OnClickListener,
	PullRefreshListener, FollowListAdapter.FollowListener {
    /**
     * Set from the size of the last page loaded; it decides whether pull-to-load stays enabled.
     */
    private boolean hasMore = false;

    /**
     * Cursor returned by the last successful load; it is sent only for load-more requests.
     */
    private String nextCursor;
    private ArrayList<FOLLOW_USER> followList = new ArrayList();
    private WDPullRefreshListView listView;
    private LoadingView loadingView;
    private int page;
    private String userId;
    private UserService presenter;
    private FollowAdapter adapter;
    private TextView titleText;
    private ImageView backButton;

    /**
     * Passes the user id under "user_id", the key onCreate reads back.
     */
    public static void start(Activity activity, String userId) {
	Intent intent = new Intent(activity, FollowListActivity.class);
	intent.putExtra("user_id", userId);
	activity.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.follow_list_activity);
	presenter = new UserService(this);
	userId = getIntent().getStringExtra("user_id");
	initViews();

	//刷新列表
	if (!TextUtils.isEmpty(userId)) {
	    loadData(false);
	} else {
	    ToastUtils.showText(this, "参数错误");
	    finish();
	}
	// Registered here and unregistered in onDestroy, so bus events reach this screen for its whole
	// lifetime.
	EventBus.getDefault().register(this);
    }

    protected void onRestart() {
	super.onRestart();
    }

    private void initViews() {
	backButton = (ImageView) findViewById(R.id.top_view_back);
	backButton.setOnClickListener(this);
	titleText = (TextView) findViewById(R.id.top_view_text);
	titleText.setVisibility(View.VISIBLE);
	if (!USER_INFO.isCurrentUser(userId)) {
	    titleText.setText("TA的关注");
	} else {
	    titleText.setText("我的关注");
	}
	//错误
	loadingView = (LoadingView) findViewById(R.id.loading);
	loadingView.showLoading();
	loadingView.setRetryBtnClick(this);
	adapter = new FollowAdapter(this, this);
	listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
	listView.setRefreshLister(this);
	listView.setAdapter(adapter);
	loadingView.setEmptyBtnVisible(false);
	loadingView.showLoading();
	// The list stays hidden until loadData has results; pull-to-load starts enabled and is then
	// set from hasMore after each load.
	listView.setPullLoadEnable(true);
	listView.setVisibility(View.GONE);
    }


    @Subscribe
    public void onEvent(BusEvent event) {
	switch (event.getType()) {
	    // Bus events of type 9 reload the first page; all other types are ignored.
	    case 9: {
		loadData(false);
		break;
	    }
	    default:
		break;
	}
    }

    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.top_view_back:
		onBackPressed();
		break;
	    // The loading view's retry button uses this activity as its listener, so its clicks arrive
	    // here.
	    case R.id.retry:
		loadingView.showLoading();
		loadData(false);
		break;
	    default:
		break;
	}
    }

    @Override
    protected void onDestroy() {
	super.onDestroy();
	EventBus.getDefault().unregister(this);
    }

    @Override
    public void onRefresh() {
	loadData(false);
    }

    @Override
    public void onLoadMore() {
	loadData(true);
    }

    @Override
    public void onFollow(String beFollowUserId, final int position) {
	presenter.follow(beFollowUserId, new DataCallback<Boolean>() {
	    @Override
	    public void onSuccess(Boolean... result) {
		// On success only the row at position is updated; a failed request leaves the row's state
		// as it was.
		adapter.setFollowState(position, true);
	    }

	    @Override
	    public void onFailure() {
	    }
	});
    }

    @Override
    public void onUnfollow(String cancelFollowUserId, final int position) {
	presenter.unfollow(cancelFollowUserId, new DataCallback<Boolean>() {
	    @Override
	    public void onSuccess(Boolean... result) {
		adapter.setFollowState(position, false);
	    }

	    @Override
	    public void onFailure() {
	    }
	});
    }

    @Override
    public void onUserClick(String userId) {
	PersonDetailActivity.start(this, userId);
    }

    private void loadData(final boolean loadMore) {
	// A first load or refresh always starts from cursor "0"; load-more continues from nextCursor.
	presenter.getFollowList(userId, loadMore ? nextCursor : "0", new DataCallback<Object>() {
	    @Override
	    public void onSuccess(Object... result) {
		// Refresh replaces the list, while load-more appends the new page to what is already
		// shown.
		if (!loadMore) {
		    followList.clear();
		}
		nextCursor = (String) result[0];
		ArrayList<FOLLOW_USER> pageUsers = (ArrayList<FOLLOW_USER>) result[1];
		// A page of 20 or more users keeps load-more enabled: 20 users leave it on, 19 turn it
		// off.
		hasMore = pageUsers.size() >= 20;
		followList.addAll(pageUsers);
		listView.stopRefresh();
		listView.stopLoadMore();
		if (!USER_INFO.isCurrentUser(userId)) {
		    titleText.setText("TA的关注");
		} else {
		    titleText.setText("我的关注");
		}
		if (followList.size() == 0) {
		    listView.setVisibility(View.GONE);
		    loadingView.showEmptyView();
		    loadingView.setEmptyMsg(getString(R.string.follow_list_empty_msg));
		    loadingView.setEmptyIcon(R.drawable.icon_empty_followlist);
		} else {
		    loadingView.setVisibility(View.GONE);
		    listView.setVisibility(View.VISIBLE);
		    adapter.setData(followList);
		}
		//上拉加载控制
		if (hasMore) {
		    listView.setPullLoadEnable(true);
		} else {
		    listView.setPullLoadEnable(false);
		}
	    }

	    @Override
	    public void onFailure() {
		listView.stopRefresh();
		listView.stopLoadMore();
		// A failed load-more keeps the current list on screen; only a failed first-page load
		// replaces it with the error view.
		if (!loadMore) {
		    loadingView.showNetworkError();
		}
	    }
	});
    }
}
