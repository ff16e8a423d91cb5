package com.zalmetra.framework.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

/**
 * Watches the network while the shop runs (started and stopped by the main screen): tells the
 * user when it drops, and sends {@link #ACTION_NETWORK_RESTORED} (local broadcast) when it comes
 * back, so the screen in front loads its data again.
 */
public class NetworkStateService extends Service {

	public static final String ACTION_NETWORK_RESTORED = "com.zalmetra.framework.action.NETWORK_RESTORED";

	private boolean connected;

	private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean nowConnected = isConnected(context);
			if (connected && !nowConnected) {
				Toast.makeText(context, "网络连接已断开，请检查网络设置", Toast.LENGTH_SHORT).show();
			} else if (!connected && nowConnected) {
				LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_NETWORK_RESTORED));
			}
			connected = nowConnected;
		}
	};

	public static boolean isConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		connected = isConnected(this);
		registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(connectivityReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
