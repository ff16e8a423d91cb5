package com.zalmetra.mobileshop.service;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;

import org.json.JSONException;

/**
 * Users' profiles: the logged-in user edits nickname and intro (the answer carries the new
 * profile, kept in USER_INFO before the listeners are told).
 */
public class UserService extends BasePresenter {

	public UserService(Context context) {
		super(context);
	}

	public void modifyName(String name) {
		run("User.modifyInfo", "nickname", name);
	}

	public void modifyIntro(String intro) {
		run("User.modifyPerProfile", "intro", intro);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		com.zalmetra.mobileshop.presenter.UserService.saveUser(request.dataObject());
	}
}
