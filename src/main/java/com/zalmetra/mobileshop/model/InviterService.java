package com.zalmetra.mobileshop.model;

import android.content.Context;

import com.zalmetra.framework.net.BasePresenter;

/**
 * Tells the server that the user shared an activity page (command Activity.shareActivity), which
 * counts the share for the activity's reward.
 */
public class InviterService extends BasePresenter {

	public InviterService(Context context) {
		super(context);
	}

	/**
	 * @param shareType where it was shared (the share event's sub type)
	 * @param activitySrc the shared page
	 */
	public void shareActivity(int shareType, String activitySrc) {
		run("Activity.shareActivity", "share_type", shareType, "activity_src", activitySrc);
	}
}
