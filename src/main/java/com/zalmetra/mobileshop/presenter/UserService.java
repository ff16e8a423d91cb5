package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.protocol.entity.FOLLOW_USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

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

	// ---- community: follows and fans, a user's diaries and topics (CommunityCommands) ----
	// Each call hands its results to its callback; a cursor "0" means there is no next page.

	/** Rows per page of the fans, follows and followers lists. */
	public static final int FOLLOW_PAGE_SIZE = 20;

	/** Follows the user; the callback gets true. */
	public void follow(String userId, DataCallback<Boolean> callback) {
		runForResult("User.follow", userId, callback);
	}

	public void unfollow(String userId, DataCallback<Boolean> callback) {
		runForResult("User.unfollow", userId, callback);
	}

	public void followUser(String userId, DataCallback<Boolean> callback) {
		follow(userId, callback);
	}

	public void unfollowUser(String userId, DataCallback<Boolean> callback) {
		unfollow(userId, callback);
	}

	/** The user's fans: [0] the next cursor, [1] ArrayList of FOLLOW_USER. */
	public void getFans(String userId, String cursor, DataCallback<Object> callback) {
		loadFollowUsers("User.getFans", "user_id", userId, cursor, callback);
	}

	/** The users the user follows: [0] the next cursor, [1] ArrayList of FOLLOW_USER. */
	public void getFollowList(String userId, String cursor, DataCallback<Object> callback) {
		loadFollowUsers("User.getFollows", "user_id", userId, cursor, callback);
	}

	/** The users who follow a brand: [0] the next cursor, [1] ArrayList of FOLLOW_USER. */
	public void loadBrandFollowers(String brandId, String cursor, DataCallback<Object> callback) {
		loadFollowUsers("Brand.getFollowers", "brand_id", brandId, cursor, callback);
	}

	/**
	 * A page of the user's diaries, newest first: [0] the next cursor, [1] how many the user
	 * posted (String), [2] ArrayList of DIARY.
	 */
	public void getDiaryList(String userId, int pageSize, String cursor, final DataCallback<Object> callback) {
		execute(new DataRequest("User.getDiaries", callback) {
			@Override
			protected void onData(JSONObject data) {
				callback.onSuccess(data.optString("cursor", "0"), data.optString("count"),
						DiaryCommentRequester.diaries(data.optJSONArray("diaries")));
			}
		}.query("cursor", cursor).query("size", pageSize).param("user_id", userId));
	}

	/**
	 * A page of the topics the user subscribed: [0] the next cursor, [1] ArrayList of TopicInfo,
	 * [2] how many there are (String).
	 */
	public void getFavTopicList(String userId, int pageSize, String cursor, final DataCallback<Object> callback) {
		execute(new DataRequest("User.getTopics", callback) {
			@Override
			protected void onData(JSONObject data) {
				callback.onSuccess(data.optString("cursor", "0"),
						DiaryCommentRequester.topics(data.optJSONArray("topics")), data.optString("count"));
			}
		}.query("cursor", cursor).query("size", pageSize).param("user_id", userId));
	}

	private void loadFollowUsers(String cmd, String idName, String id, String cursor, final DataCallback<Object> callback) {
		execute(new DataRequest(cmd, callback) {
			@Override
			protected void onData(JSONObject data) {
				ArrayList<FOLLOW_USER> users = new ArrayList<>();
				JSONArray array = data.optJSONArray("users");
				for (int i = 0; array != null && i < array.length(); i++) {
					FOLLOW_USER user = new FOLLOW_USER();
					user.fromJson(array.optJSONObject(i));
					users.add(user);
				}
				callback.onSuccess(data.optString("cursor", "0"), users);
			}
		}.query("cursor", cursor).query("size", FOLLOW_PAGE_SIZE).param(idName, id));
	}

	private void runForResult(String cmd, String userId, final DataCallback<Boolean> callback) {
		execute(new DataRequest(cmd, callback) {
			@Override
			protected void onData(JSONObject data) {
				callback.onSuccess(true);
			}
		}.param("user_id", userId));
	}

	// ---- the user's coupons (added for the coupon screens) ----

	/** coupons of one page */
	public static final int BONUS_PAGE_SIZE = 10;

	/**
	 * The user's coupons (Bonus.getList): the valid ones (not used, not expired), or the used and
	 * expired ones, from the offset-th on. The callback gets the page (List&lt;BONUS&gt;).
	 */
	public void loadBonusList(boolean valid, int offset,
			final DataCallback<java.util.List<com.zalmetra.mobileshop.protocol.entity.BONUS>> callback) {
		ApiRequest request = new ApiRequest("Bonus.getList") {
			@Override
			@SuppressWarnings("unchecked")
			public void onRequestSuccess(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
				java.util.List<com.zalmetra.mobileshop.protocol.entity.BONUS> bonuses = new ArrayList<>();
				JSONArray array = dataArray();
				for (int i = 0; array != null && i < array.length(); i++) {
					com.zalmetra.mobileshop.protocol.entity.BONUS bonus = new com.zalmetra.mobileshop.protocol.entity.BONUS();
					bonus.fromJson(array.optJSONObject(i));
					bonuses.add(bonus);
				}
				callback.onSuccess(bonuses);
			}

			@Override
			public void onRequestError(String url, JSONObject json, com.androidquery.callback.AjaxStatus status) {
				callback.onFailure();
			}
		};
		request.query("valid", valid ? 1 : 0).query("offset", offset).query("size", BONUS_PAGE_SIZE);
		execute(request);
	}
}
