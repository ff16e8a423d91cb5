package com.zalmetra.mobileshop.model;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.mobileshop.protocol.entity.BONUS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The account commands of {@link com.zalmetra.mobileshop.presenter.UserService}, with what the
 * old register screen and the in-app web pages read besides: the coupon a new user gets, and the
 * code and type of the last WeChat login (to bind a phone to when the login gave no session).
 */
public class UserService extends com.zalmetra.mobileshop.presenter.UserService {

	/** the new user's coupon (User.signup); null when there is none */
	public BONUS bonus;
	public String oauthCode;
	public String oauthType;

	public UserService(Context context) {
		super(context);
	}

	/**
	 * Binds the WeChat account of a sign-in code to the logged-in user.
	 */
	public void bindOauth(String code, String oauthType) {
		bindOauthIdByToken(code, oauthType);
	}

	@Override
	public void loginForOauth(String code, String oauthType) {
		this.oauthCode = code;
		this.oauthType = oauthType;
		super.loginForOauth(code, oauthType);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		super.onApiSuccess(request);
		JSONObject data = request.dataObject();
		if ("User.signup".equals(request.cmd) && data != null && data.optJSONObject("bonus") != null) {
			bonus = new BONUS();
			bonus.fromJson(data.optJSONObject("bonus"));
		}
	}
}
