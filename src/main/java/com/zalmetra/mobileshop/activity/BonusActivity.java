/*
 * Lists the user's cash coupons: the valid ones by default, or the invalid ones when started with
 * valid set to false. onCreate reads the flag, builds the views and loads the first page.
 * loadBonus pages by offset and, when loading more, uses the adapter's item count as the offset. A
 * page of 10 or more coupons enables load-more and a shorter one disables it. Small static
 * listener classes hold the activity and route retry, back, load-more and the invalid-coupons link
 * back into it. That link opens this same activity in invalid mode and is visible only in valid
 * mode.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.external.maxwin.view.XListView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.BonusAdapter;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.List;

/**
 * 现金券 Activity
 *
 */
public class BonusActivity extends BaseActivity {

	/**
	 * Package-private so the static listener classes can reach these views.
	 */
	LoadingView loadingView;
	XListView listView;

	private View contentView;
	private BonusAdapter adapter;
	private boolean valid;
	private UserService bonusApi;

	/**
	 *  启动现金券 Activity
	 *
	 * @param starter 启动者
	 * @param valid 是否有效
	 */
	public static void start(Context starter, boolean valid) {
		Intent intent = new Intent(starter, BonusActivity.class);
		intent.putExtra("valid", valid);
		starter.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonus_activity);

		// Defaults to true, so an intent without the extra shows valid coupons.
		valid = getIntent().getBooleanExtra("valid", true);
		initViews();

		adapter = new BonusAdapter(this);
		listView.setAdapter(adapter);
		bonusApi = new UserService(this);
		bonusApi.addResponseListener(this);
		// The content stays hidden behind the loading view until onSuccess makes it visible.
		loadBonus(false);
		contentView.setVisibility(View.GONE);
		loadingView.showLoading();
	}

	private void initViews() {
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.setRetryBtnClick(new RetryClickListener(this));
		TextView tv = (TextView) findViewById(R.id.top_view_text);
		if (valid) {
			tv.setText(getResources().getString(R.string.bonus_title));
		} else {
			tv.setText(getResources().getString(R.string.bonus_title_invalid));
		}
		((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(new BackClickListener(this));

		TextView emptyMsg = (TextView) findViewById(R.id.empty_msg);
		if (valid) {
			emptyMsg.setText(R.string.bonus_empty_tips);
		} else {
			emptyMsg.setText(R.string.bonus_invalid_empty_tips);
		}
		contentView = findViewById(R.id.content);
		listView = (XListView) findViewById(R.id.Xlistview);
		listView.setPullRefreshEnable(false);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(new LoadMoreListener(this));
		// The empty view shows whenever the adapter has no items, using the tip text chosen above
		// for the mode.
		listView.setEmptyView(findViewById(R.id.bonus_empty));
		LinearLayout invalidBonus = (LinearLayout) findViewById(R.id.bonus_invalid);
		TextView invalidButton = (TextView) findViewById(R.id.bonus_invalid_go);
		if (valid) {
			invalidBonus.setVisibility(View.VISIBLE);
		} else {
			invalidBonus.setVisibility(View.GONE);
		}
		invalidButton.setOnClickListener(new InvalidBonusClickListener(this));
	}

	void loadBonus(final boolean loadMore) {
		// The offset counts the items already shown; for example, with 20 coupons listed the next
		// request asks from offset 20. A fresh load always starts at 0.
		int offset = loadMore ? adapter.getCount() : 0;
		bonusApi.loadBonusList(valid, offset, new DataCallback<List<BONUS>>() {

			@Override
			public void onSuccess(List<BONUS>... data) {
				List<BONUS> bonuses = data[0];
				loadingView.setVisibility(View.GONE);
				contentView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				listView.stopLoadMore();
				// A page of 10 is treated as full; a shorter page means there is nothing more to
				// load.
				if (bonuses.size() >= 10) {
					listView.setPullLoadEnable(true);
				} else {
					listView.setPullLoadEnable(false);
				}
				// Load-more appends to the adapter; a fresh load replaces its data.
				if (loadMore) {
					adapter.addData(bonuses);
				} else {
					adapter.setData(bonuses);
				}
			}

			@Override
			public void onFailure() {
				listView.stopLoadMore();
				// Every failure, including a failed load-more, swaps in the network error view
				// with retry.
				loadingView.showNetworkError();
			}
		});
	}

	static final class RetryClickListener implements View.OnClickListener {

		private BonusActivity activity;

		RetryClickListener(BonusActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View view) {
			// Retry hides the list and reloads from offset 0.
			activity.loadingView.showLoading();
			// The list stays hidden until the reload succeeds and onSuccess shows it again.
			activity.listView.setVisibility(View.GONE);
			activity.loadBonus(false);
		}
	}

	// 继承按钮点击回调接口：点击事件

	static final class BackClickListener implements View.OnClickListener {

		private BonusActivity activity;

		BackClickListener(BonusActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View view) {
			activity.onBackPressed();

		}
	}

	// 列表刷新接口：只处理加载更多

	static final class LoadMoreListener implements XListView.IXListViewListener {

		private BonusActivity activity;

		LoadMoreListener(BonusActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onRefresh() {
		}

		/**
		 * onRefresh() does nothing. onLoadMore() loads the next page and appends it after the items
		 * shown.
		 */
		@Override
		public final void onLoadMore() {
			activity.loadBonus(true);
		}
	}

	// 继承按钮点击回调接口：点击事件

	static final class InvalidBonusClickListener implements View.OnClickListener {

		private BonusActivity activity;

		InvalidBonusClickListener(BonusActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onClick(View view) {
			BonusActivity.start(activity, false);
		}
	}
}
