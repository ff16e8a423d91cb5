/*
 * Shows a brand's followers in a pull-to-refresh list and lets the user follow or unfollow each
 * one. onCreate needs a non-empty brand_id extra; without one it toasts and finishes. The
 * brand_name extra becomes the title. loadFollowers pages with a server cursor: a fresh load sends
 * "0" and replaces the list, and a load-more sends the stored nextCursor and appends. The activity
 * registers on the default EventBus, where a bus event of type 9 reloads the list from the start,
 * and it unregisters in onDestroy.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * 品牌粉丝 Activity
 */
public class BrandFollowListActivity extends BaseActivity
	implements View.OnClickListener, FollowListAdapter.FollowListener, PullRefreshListener {

	private String brandId;
	private String brandName;
	private FollowAdapter followAdapter;
	private LoadingView loadingView;
	private WDPullRefreshListView listView;
	/**
	 * Followers accumulated across pages; handed to the adapter after each successful load.
	 */
	private ArrayList<FOLLOW_USER> followers;
	/**
	 * Cursor returned by the last successful response, sent with the next load-more.
	 */
	private String nextCursor;
	private boolean hasMore;
	private int pageSize;
	private UserService followApi;

	/**
	 * 启动品牌粉丝 Activity
	 *
	 * @param from 启动者
	 * @param brandId 品牌id
	 * @param brandName 品牌名称
	 */
	private static void start(Activity from, String brandId, String brandName) {
		Intent intent = new Intent(from, BrandFollowListActivity.class);
		intent.putExtra("brand_id", brandId);
		intent.putExtra("brand_name", brandName);
		from.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		followers = new ArrayList<>();
		hasMore = false;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_follow_list_activity);
		followApi = new UserService(this);
		brandId = getIntent().getStringExtra("brand_id");
		brandName = getIntent().getStringExtra("brand_name");
		initViews();
		if (!TextUtils.isEmpty(brandId)) {
			loadFollowers(false);
		} else {
			ToastUtils.show(this, "参数错误");
			finish();
		}
		// Registered on both paths, including the one that already called finish(); onDestroy
		// unregisters.
		EventBus.getDefault().register(this);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	private void initViews() {
		findViewById(R.id.top_view_back).setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.top_view_text);
		title.setVisibility(View.VISIBLE);
		title.setText(brandName);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.showLoading();
		// Retry clicks reach onClick, which shows loading and reloads from the start.
		loadingView.setRetryBtnClick(this);
		followAdapter = new FollowAdapter(this, this);
		listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
		listView.setRefreshLister(this);
		listView.setAdapter(followAdapter);
		loadingView.setEmptyBtnVisible(false);
		loadingView.showLoading();
		listView.setPullLoadEnable(true);
		listView.setVisibility(View.GONE);
	}

	@Subscribe
	public void onEvent(BusEvent event){
		switch (event.getType()) {
			// Type 9 triggers a fresh reload; other event types are ignored.
			case 9: {
				loadFollowers(false);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back: {
				onBackPressed();
				break;
			}
			case R.id.retry: {
				loadingView.showLoading();
				loadFollowers(false);
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public final void onRefresh() {
		loadFollowers(false);
	}

	@Override
	public final void onLoadMore() {
		loadFollowers(true);
	}

	@Override
	public final void onFollow(String userId,final int position) {
		// On success only the row at position is flipped to followed; a failure leaves the row
		// unchanged.
		followApi.followUser(userId, new DataCallback<Boolean>() {
			@Override
			public final void onSuccess(Boolean... data) {
				followAdapter.setFollowed(position, true);
			}

			@Override
			public void onFailure() {

			}
		});
	}

	@Override
	public final void onUnfollow(String userId,final int position) {
		followApi.unfollowUser(userId, new DataCallback<Boolean>() {
			@Override
			public final void onSuccess(Boolean... data) {
				followAdapter.setFollowed(position, false);
			}

			@Override
			public void onFailure() {

			}
		});
	}

	@Override
	public final void onUserClick(String ucode) {
		PersonDetailActivity.start(this, ucode);
	}

	private void loadFollowers(final boolean refresh) {
		// A fresh load always starts from cursor "0". Only when refresh is true is nextCursor
		// used, so onLoadMore continues where the last page ended.
		String cursor = "0";
		if (refresh) {
			cursor = nextCursor;
		}
		followApi.loadBrandFollowers(brandId, cursor, new DataCallback<Object>() {
			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object... results) {
				if (!refresh) {
					followers.clear();
				}
				// results[0] is the next cursor and results[1] is the page of followers.
				nextCursor = (String) (results[0]);
				ArrayList<FOLLOW_USER> mFollowers = (ArrayList<FOLLOW_USER>) (results[1]);
				// A page of 20 is treated as full; for example, 20 rows keep load-more on and 19
				// turn it off.
				if (mFollowers.size() >= 20) {
					hasMore = true;
				} else {
					hasMore = false;
				}
				followers.addAll(mFollowers);
				// 隐藏正在加载的进度条
				listView.stopRefresh();
				listView.stopLoadMore();
				// The empty state depends on the whole accumulated list, so an empty load-more
				// page after earlier rows still shows the list.
				if (followers.size() == 0) {
					listView.setVisibility(View.GONE);
					loadingView.showEmptyView();
					loadingView.setEmptyMsg(getString(R.string.follow_list_empty_msg));
					loadingView.setEmptyIcon(R.drawable.icon_empty_followlist);
				} else {
					loadingView.setVisibility(View.GONE);
					listView.setVisibility(View.VISIBLE);
					followAdapter.setData(followers);
				}

				// 根据是否有新数据，来更新分页器的可见性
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
				// Only a fresh load replaces the screen with the network error; a failed load-more
				// keeps the rows shown.
				if (!refresh) {
					loadingView.showNetworkError();
				}
			}
		});
	}

}
