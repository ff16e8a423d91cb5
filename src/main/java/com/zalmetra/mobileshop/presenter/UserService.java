package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * The user's account: register, log in (password, auth code, WeChat), bind a phone to a WeChat or Weibo
 * account, passwords, and the profile. A command that logs the user in answers the session
 * (token, user_id) and the profile (user_info); they are kept before the listeners are told, so
 * a listener reads UserSession and USER_INFO. The listeners tell the commands apart by name, e.g.
 * "User.login".
 */
public class UserService extends BasePresenter {

	/** the WeChat or Weibo account of the last User.loginForOauth */
	public String oauthUid;

	public UserService(Context context) {
		super(context);
	}

	public void login(String name, String password) {
		run("User.login", "name", name, "password", password);
	}

	/**
	 * Logs in with an auth code another sign-in gave (auth type "weixin" or "weibo").
	 */
	public void authLogin(String code, String authType) {
		run("User.login", "code", code, "auth_type", authType);
	}

	/**
	 * Logs in with the code of a WeChat sign-in. The session is set only when the account has a
	 * phone bound; otherwise oauthUid names the account to bind a phone to.
	 */
	public void loginForOauth(String code, String oauthType) {
		run("User.loginForOauth", "code", code, "oauth_type", oauthType);
	}

	public void sendRegisterCode(String mobile) {
		run("User.sendRegCode", "mobile", mobile);
	}

	/**
	 * Registers the phone (checked with the SMS code) and logs in.
	 */
	public void signUp(String mobile, String password, String code) {
		run("User.signup", "mobile", mobile, "password", password, "code", code);
	}

	public void sendBindOauthCode(String mobile) {
		run("User.sendBindOauthCode", "mobile", mobile);
	}

	/**
	 * Binds the phone (checked with the SMS code) to the WeChat or Weibo account and logs in.
	 */
	public void bindOauthId(String openId, String mobile, String code, String oauthType) {
		run("User.bindOauthId", "open_id", openId, "mobile", mobile, "code", code, "oauth_type", oauthType);
	}

	/**
	 * Binds a WeChat (token: the sign-in's code) or Weibo account (token: its token as JSON) to the
	 * logged-in user.
	 */
	public void bindOauthIdByToken(String token, String provider) {
		run("User.bindOauthIdByToken", "token", token, "provider", provider);
	}

	public void changePassword(String oldPassword, String newPassword) {
		run("User.changePassword", "old_password", oldPassword, "new_password", newPassword);
	}

	public void sendFindPasswordCode(String mobile) {
		run("User.sendFindPwdCode", "mobile", mobile);
	}

	public void resetPassword(String mobile, String code, String newPassword) {
		run("User.resetPassword", "mobile", mobile, "code", code, "password", newPassword);
	}

	/**
	 * Sets nickname and sex (gender code "1" male, "0" female, "" unchanged), and the avatar when
	 * one is given.
	 */
	public void modifyInfo(File avatar, String name, String genderCode) {
		run("User.modifyInfo", "avatar", avatar, "nickname", name, "sex", genderCode);
	}

	/**
	 * @param sex 1 male, 0 female
	 */
	public void modifySex(int sex) {
		run("User.modifyInfo", "sex", sex);
	}

	public void uploadAvatar(File avatar) {
		run("User.modifyImage", "avatar", avatar);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		JSONObject data = request.dataObject();
		if ("User.loginForOauth".equals(request.cmd) && data != null) {
			oauthUid = data.optString("oauth_uid");
		}
		saveUser(data);
	}

	/**
	 * Keeps the session (token, user_id) and the profile (user_info) a reply carries, if it does.
	 */
	public static void saveUser(JSONObject data) {
		if (data == null) {
			return;
		}
		JSONObject userInfo = data.optJSONObject("user_info");
		if (userInfo != null) {
			USER_INFO.getInstance().fromJson(userInfo);
		}
		String token = data.optString("token");
		if (!TextUtils.isEmpty(token)) {
			UserSession.getInstance().update(data.optString("user_id"), token);
		}
	}
}
