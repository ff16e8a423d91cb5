package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.SHARE;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The invite page: its text, the user's own invite code (when logged in), its links and what a
 * share of it sends (command Share.getInviteInfo).
 */
public class InviterService extends BasePresenter {

	/** null until the page is in */
	public InviteInfo inviteInfo;

	public static class InviteInfo {
		public String title;
		/** HTML */
		public String description;
		/** empty when not logged in */
		public String inviteCode;
		/** the rules page */
		public String detailUrl;
		/** the ranking page */
		public String topUrl;
		/** the page of the users the user invited */
		public String mineUrl;
		public SHARE share;
	}

	public InviterService(Context context) {
		super(context);
	}

	public void load() {
		run("Share.getInviteInfo");
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		JSONObject data = request.dataObject();
		if (data == null) {
			return;
		}
		InviteInfo info = new InviteInfo();
		info.title = data.optString("title");
		info.description = data.optString("description");
		info.inviteCode = data.optString("invite_code");
		info.detailUrl = data.optString("detail_url");
		info.topUrl = data.optString("top_url");
		info.mineUrl = data.optString("mine_url");
		info.share = new SHARE();
		info.share.fromJson(data.optJSONObject("share"));
		inviteInfo = info;
	}
}
