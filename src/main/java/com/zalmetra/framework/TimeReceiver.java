/*
 * Listens for a system time broadcast, logs the intent's action and hands the event to a new
 * TimeChangeHandler built on the receiver's context.
 */
package com.zalmetra.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalmetra.mobileshop.manager.TimeChangeHandler;
import com.zalmetra.mobileshop.util.LogUtil;

public class TimeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.log("TimeReceiver", "on time change  action=" + intent.getAction());
		new TimeChangeHandler(context).onTimeChanged();
	}
}
