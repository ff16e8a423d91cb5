package com.zalmetra.mobileshop.service;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.presenter.UserService;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enters the invite code of the user who invited the logged-in user (command Share.parseCode).
 */
public class InviterService extends BasePresenter {

	/** the page the server opens for the code: the inviter's profile */
	public String inviteUrl;

	public InviterService(Context context) {
		super(context);
	}

	public void parseCode(String code) {
		run("Share.parseCode", "code", code);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		JSONObject data = request.dataObject();
		inviteUrl = data == null ? null : data.optString("invite_url");
		UserService.saveUser(data);
	}
}
