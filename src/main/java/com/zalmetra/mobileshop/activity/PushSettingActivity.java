/*
 * Lists push notification settings loaded through MessageService and lets the user flip each one.
 * The first load starts in initViews behind the LoadingView. On success the list is filled from
 * messageService.pushSettingList, or the empty view appears when it is null or empty. On failure a
 * retry button reloads. A switch change from the adapter sends setPushSetting, and that request's
 * success reloads the settings, so the list is redrawn from fresh data.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PushSettingAdapter;
import com.zalmetra.mobileshop.presenter.MessageService;
import com.zalmetra.mobileshop.protocol.entity.PushSettingItem;
import com.zalmetra.mobileshop.view.LoadingView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送设置
 * 
 */
public class PushSettingActivity extends BaseActivity implements
		View.OnClickListener, RequestListener, PushSettingAdapter.OnItemChangeListener {

	private ListView listView;
	private LoadingView loadingView;
	private PushSettingAdapter adapter;
	private MessageService messageService;

	public static void start(Activity activity) {
		activity.startActivity(new Intent(activity, PushSettingActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.push_setting);
		messageService = new MessageService(this);
		messageService.addListener((RequestListener)this);
		initViews();
	}

	private void initViews() {
		findViewById(R.id.push_setting_back).setOnClickListener(this);
		loadingView = (LoadingView) findViewById(R.id.push_setting_loading_view);
		listView = (ListView) findViewById(R.id.wdListView);
		loadingView.setRetryBtnClick(this);
		loadingView.setEmptyBtnVisible(false);
		loadingView.setEmptyMsg("没有内容");
		adapter = new PushSettingAdapter(this);
		adapter.setOnItemChangeListener(this);
		listView.setAdapter(adapter);

		loadingView.showLoading();
		messageService.loadPushSetting(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final void onRequestSuccess(String requestUrl, JSONObject json,
									   AjaxStatus status) throws JSONException {
		// Only a getPushSetting response hides the loading view and refills the list; a
		// setPushSetting success starts another getPushSetting, whose response lands back here.
		if ("Message.getPushSetting".equals(MessageService.getApiName(requestUrl))) {
			loadingView.setVisibility(View.GONE);
			refreshList();
		} else if ("Message.setPushSetting".equals(MessageService.getApiName(requestUrl))) {
			messageService.loadPushSetting(true);
		}
	}

	@Override
	public final void onRequestError(String requestUrl) {
		// Only load failures show the network error; a failed setPushSetting leaves the screen as
		// it is.
		if ("Message.getPushSetting".equals(MessageService.getApiName(requestUrl))) {
			loadingView.showNetworkError();
		}
	}

	private void refreshList() {
		if (messageService.pushSettingList == null || messageService.pushSettingList.isEmpty()) {
			listView.setVisibility(View.GONE);
			loadingView.showEmptyView();
		} else {
			listView.setVisibility(View.VISIBLE);
			adapter.setData(messageService.pushSettingList);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.retry:
			// Reached through LoadingView.setRetryBtnClick; it reloads and shows the spinner
			// again.
			messageService.loadPushSetting(true);
			loadingView.showLoading();
			break;

		case R.id.push_setting_back:
			finish();
		}
	}

	@Override
	public final void onSwitchChanged(PushSettingItem pushSettingItem) {
		// Sends the opposite of the item's current state: 0 becomes 1, and any other value becomes
		// 0.
		messageService.setPushSetting(pushSettingItem.id, pushSettingItem.state == 0 ? 1 : 0);
	}
}
