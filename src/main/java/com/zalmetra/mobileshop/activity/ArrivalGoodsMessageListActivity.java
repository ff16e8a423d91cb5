/*
 * Shows arrival-notice messages in a pull-to-refresh list that pages by the id of the last loaded
 * message. onCreate builds the views and starts the first load. Refresh resets the cursor to "0"
 * and reloads; load-more continues from lastItemId. ArrivalMessagesLoadCallback writes each result
 * into the activity's shared items list, adapter and cursor, and after every non-append load asks
 * the server to mark arrival messages as read. Tapping an item opens the message's URL, while the
 * buy action opens the goods URL only if the goods can be bought and are in stock.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.MessageAdapter;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.presenter.MessageApi;
import com.zalmetra.mobileshop.protocol.entity.ArrivalMessage;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 到货通知消息列表 Activity
 *
 */
public class ArrivalGoodsMessageListActivity extends BaseActivity
	implements View.OnClickListener, RequestListener, PullRefreshListener {

	/** 消息接口 **/
	MessageApi messageApi;
	/** 数据源 **/
	List<ArrivalMessage> items = new ArrayList<>();
	/** 获取进度条 **/
	LoadingView loadingView;
	/** 数据容器 **/
	WDPullRefreshListView listView;
	/** 加载的最后一条item的id **/
	String lastItemId;
	/**
	 * Receives the shared items list through setData; positions reported to adapterListener are
	 * resolved back through getMessage.
	 */
	MessageAdapter adapter;
	/**
	 * Registered with this activity as its response listener, so its replies reach onResponse.
	 */
	private ApiService apiService;
	private TextView titleView;

	/**
	 * 启动通知消息列表 Activity
	 *
	 * @param context 上下文
	 */
	public static void start(Context context) {
		Intent i = new Intent(context, ArrivalGoodsMessageListActivity.class);
		context.startActivity(i);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvity_message_list);
		initViews();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.top_view_text);
		titleView.setText(getString(R.string.arrival_goods_message));

		((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
		//初始化购物车按钮
		findViewById(R.id.cart_view).setVisibility(View.VISIBLE);

		// The loading view covers the list until the first successful load hides it.
		loadingView = (LoadingView) findViewById(R.id.loading);
		// Retry always reloads as a fresh, non-append load, so a successful result replaces the
		// list.
		loadingView.setRetryBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadingView.showLoading();
				loadMessages(false);
			}
		});
		loadingView.setVisibility(View.VISIBLE);
		loadingView.showLoading();

		listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
		// Load-more stays off until a page with items arrives; onSuccess turns it on.
		listView.setPullLoadEnable(false);
		listView.setRefreshLister(this);

		messageApi = new MessageApi(this);
		apiService = new ApiService(this);
		apiService.addResponseListener(this);

		adapter = new MessageAdapter(this);
		listView.setAdapter(adapter);
		adapter.setActionListener(adapterListener);

		// lastItemId has not been assigned yet here; only onRefresh and a successful page set it.
		loadingView.showLoading();
		loadMessages(false);

	}

	/**
	 * Action 0 is the buy button and 1 a tap on the item. Any other code is ignored, as is a
	 * position for which the adapter returns null.
	 */
	private GoodsClickListener adapterListener = new GoodsClickListener() {
		@Override
		public final void onAction(int action, int pos) {
			ArrivalMessage messageInfo = adapter.getMessage(pos);
			if (messageInfo != null) {
				switch (action) {
					case 0: { // 购买
						// Buying routes only when both checks pass; for example, stock 0 makes the
						// tap do nothing.
						if (messageInfo.goods.canBuy && messageInfo.goods.stock > 0) {
							UrlRouter.open(ArrivalGoodsMessageListActivity.this, messageInfo.goods.goodsUrl, false);
						}
						break;
					}
					case 1: { // 点击商品
						UrlRouter.open(ArrivalGoodsMessageListActivity.this, messageInfo.url, false);
						break;
					}
					default: {
					}
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.top_view_back: {
				finish();
				break;
			}
		}
	}

	@Override
	public final void onRefresh() {
		// Resets the paging cursor so the reload starts from the first page and not after the last
		// item shown.
		lastItemId = "0";
		loadMessages(false);
	}

	@Override
	public final void onLoadMore() {
		loadMessages(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onResponse(String action, JSONObject json, AjaxStatus status) throws JSONException {
		// Only Cart.add replies produce feedback here; other actions arriving through apiService
		// are ignored.
		if ("Cart.add".equals(ApiService.getAction(action))) {
			ToastUtils.show(this, R.string.toast_add_cart_success, Toast.LENGTH_SHORT);
		}
	}

	@Override
	public final void onRequestFinished(String action) {
		super.onRequestFinished(action);
	}

	private void loadMessages(final boolean loadMore) {
		// Each request gets its own callback carrying loadMore, which decides whether the results
		// replace items or extend them.
		messageApi.loadArrivalMessages(lastItemId, new ArrivalMessagesLoadCallback(this, loadMore));
	}

	// 加载消息回调接口
	static final class ArrivalMessagesLoadCallback implements DataCallback<Object> {

		/**
		 * True when this response extends the list; false for the first load, a retry or a
		 * refresh.
		 */
		private boolean loadMore;
		/**
		 * The callback reads and writes the activity's package-private fields directly.
		 */
		private ArrivalGoodsMessageListActivity activity;

		ArrivalMessagesLoadCallback(ArrivalGoodsMessageListActivity activity, boolean loadMore) {
			this.activity = activity;
			this.loadMore = loadMore;
		}

		@Override
		public final void onFailure() {
			// A failed fresh load shows the network error with retry. A failed load-more only
			// stops the footer spinner and keeps the rows.
			if (!loadMore) {
				activity.listView.stopRefresh();
				activity.loadingView.showNetworkError();
			}
			activity.listView.stopLoadMore();
		}

		@Override
		public final void onSuccess(Object... results) {
			if (!loadMore) {
				// The list is cleared only once data has come back, so a failed refresh keeps the
				// old items.
				activity.items.clear();
				activity.listView.stopRefresh();
			}
			activity.loadingView.setVisibility(View.GONE);
			activity.listView.stopLoadMore();
			// results[0] is cast to the page of ArrivalMessage. A null or empty page ends paging.
			List list = (List) results[0];
			if (list == null || list.isEmpty()) {
				// The empty state appears only for a fresh load; an empty next page just disables
				// load-more.
				if (!loadMore) {
					activity.loadingView.showEmptyView();
					activity.loadingView.setEmptyMsg("\u6CA1\u6709\u901A\u77E5");
					activity.loadingView.setEmptyBtnVisible(false);
				}
				activity.listView.setPullLoadEnable(false);
			} else {
				activity.items.addAll(list);
				activity.adapter.setData(activity.items);
				// The cursor for the next page is the id of this page's last message; for example,
				// if the page ends with id "57", the next onLoadMore sends "57".
				activity.lastItemId = ((ArrivalMessage) list.get(list.size() - 1)).id;
				activity.listView.setPullLoadEnable(true);
			}
			if (!loadMore) {
				// Runs after every successful non-append load, even an empty one. The outcome is
				// ignored by MarkReadCallback.
				activity.messageApi.markMessagesRead(MessageApi.TYPE_ARRIVAL, new MarkReadCallback());
			}
		}

		/**
		 * Both outcomes of the mark-read request are ignored.
		 */
		static final class MarkReadCallback
			implements DataCallback<Boolean> {

			private ArrivalMessagesLoadCallback parent;

			@Override
			public final void onFailure()
			{
			}

			@Override
			public final void onSuccess(Boolean... results)
			{
			}

			MarkReadCallback()
			{
			}
		}
	}
}
