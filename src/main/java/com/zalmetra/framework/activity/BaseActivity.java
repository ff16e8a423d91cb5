package com.zalmetra.framework.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.service.NetworkStateService;
import com.zalmetra.framework.view.LoadingDialog;

/**
 * Base of the shop's screens.
 *
 * <p>It is a {@link RequestListener} itself, with the listener's forwarding defaults, so a screen
 * registers {@code this} on its request objects and overrides the callback names it uses.
 * When the network comes back (see {@link NetworkStateService}) the resumed screen gets
 * {@link #onReload()}.
 */
public class BaseActivity extends FragmentActivity implements RequestListener {

	/** tag of the page this screen shows (set by a screen that has several) */
	public String pageTag;
	/** name of the page this screen shows */
	public String pageName;

	private LoadingDialog progressDialog;

	private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReload();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
				new IntentFilter(NetworkStateService.ACTION_NETWORK_RESTORED));
	}

	@Override
	protected void onPause() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		hideProgress();
		super.onDestroy();
	}

	/**
	 * The network is back: a screen that shows server data loads it again.
	 */
	protected void onReload() {
	}

	/**
	 * Loads the screen's data again.
	 */
	protected void reload() {
	}

	/**
	 * Loads the screen's data.
	 */
	protected void loadData() {
	}

	/**
	 * The back button of the screen's top bar.
	 */
	protected void onBackClick() {
	}

	/**
	 * A request failed: tells the user.
	 */
	public void showRequestError() {
		Toast.makeText(this, "网络不给力，请稍后重试", Toast.LENGTH_SHORT).show();
	}

	public void handleRequestError() {
		showRequestError();
	}

	public void showUploadProgress() {
		showProgress("正在上传...");
	}

	public void hideUploadProgress() {
		hideProgress();
	}

	private void showProgress(String text) {
		if (isFinishing()) {
			return;
		}
		if (progressDialog == null) {
			progressDialog = new LoadingDialog(this, text);
		} else {
			progressDialog.setProgressText(text);
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
