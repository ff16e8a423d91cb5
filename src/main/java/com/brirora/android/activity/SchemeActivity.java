/*
 * Takes a target path from push extras or the intent's data URI, then closes itself at once. If
 * the root screen is already loaded, the path is routed after a 500 ms delay; otherwise the root
 * activity is started with the path and title as extras.
 */
package com.brirora.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.utils.URLRouter;

public class SchemeActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		Uri data = getIntent().getData();
		// finish() only marks the activity to close; the rest of onCreate still runs.
		finish();

		String title = "";
		String path = "";
		if (bundle != null && "push".equals(bundle.getString("type"))) {
			title = bundle.getString("title");
			path = bundle.getString("url");
		}

		// A data URI replaces any push url, while a push title is kept.
		if (data != null) {
			path = data.toString();
		}

		// 如果已加载，直接在当前 activity 加载内容
		if (URLRouter.getInstance().isRootLoaded()) {
			Log.i("BRIRORA", "root activity is loaded");

			if (!TextUtils.isEmpty(path)) {
				final String pathUrl = path;
				new Handler().postDelayed(new Runnable() {
		            public void run() {
		            	URLRouter.getInstance().routeUrl(pathUrl);
		            }
		        }, 500);
			}
		} else {
			Log.i("BRIRORA", "load root activity");

			Intent intent = new Intent(SchemeActivity.this, com.brirora.android.activity.RootActivity.class);
			// The title is passed only together with a non-empty path.
			if (!TextUtils.isEmpty(path)) {
				if (!TextUtils.isEmpty(title)) {
					intent.putExtra("title", title);
				}
				intent.putExtra("url", path);
			}
			startActivity(intent);
		}
	}
}
