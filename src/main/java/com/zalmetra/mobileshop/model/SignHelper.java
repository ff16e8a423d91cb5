package com.zalmetra.mobileshop.model;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.presenter.UserService;

import org.json.JSONException;

/**
 * Signs in on the shop's web pages with a WeChat code or a Weibo token (as JSON): the account
 * bound to it is logged in (command BriroraUser.loginForOauth), and its session kept before the
 * listeners are told.
 */
public class SignHelper extends BasePresenter {

	public SignHelper(Context context) {
		super(context);
	}

	/**
	 * @param type "weixin" or "weibo"
	 * @param code the WeChat sign-in's code, or the Weibo token as JSON
	 */
	public void loginForOauth(String type, String code) {
		run("BriroraUser.loginForOauth", "oauth_type", type, "code", code);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		UserService.saveUser(request.dataObject());
	}
}
