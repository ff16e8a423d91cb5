package com.zalmetra.mobileshop.service;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.presenter.DataRequest;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.protocol.entity.USER;

import org.json.JSONException;
import org.json.JSONObject;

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

	// ---- community: a user's page (PersonDetailActivity; CommunityCommands) ----

	/** Diaries per page of a user's page. */
	public static final int POST_PAGE_SIZE = 12;

	/**
	 * A user's page: [0] USER, [1] ArrayList of TopicInfo (subscribed topics), [2] ArrayList of
	 * DIARY (the first page of the user's diaries), [3] their next cursor ("0": none), [4] SHARE.
	 */
	public void getUserDetail(String userId, final DataCallback<Object> callback) {
		execute(new DataRequest("User.getDetail", callback) {
			@Override
			protected void onData(JSONObject data) {
				USER user = new USER();
				user.fromJson(data.optJSONObject("user"));
				SHARE share = null;
				JSONObject shareJson = data.optJSONObject("share");
				if (shareJson != null) {
					share = new SHARE();
					share.url = shareJson.optString("url");
					share.title = shareJson.optString("title");
					share.description = shareJson.optString("description");
					share.imageUrl = shareJson.optString("image_url");
				}
				callback.onSuccess(user, DiaryCommentRequester.topics(data.optJSONArray("topics")),
						DiaryCommentRequester.diaries(data.optJSONArray("diaries")), data.optString("cursor", "0"), share);
			}
		}.query("size", POST_PAGE_SIZE).param("user_id", userId));
	}

	/** A page of the user's diaries: [0] the next cursor, [1] their count, [2] ArrayList of DIARY. */
	public void getUserPosts(String userId, int pageSize, String cursor, DataCallback<Object> callback) {
		new com.zalmetra.mobileshop.presenter.UserService(context).getDiaryList(userId, pageSize, cursor, callback);
	}

	public void follow(String userId, DataCallback<Boolean> callback) {
		new com.zalmetra.mobileshop.presenter.UserService(context).follow(userId, callback);
	}

	public void unfollow(String userId, DataCallback<Boolean> callback) {
		new com.zalmetra.mobileshop.presenter.UserService(context).unfollow(userId, callback);
	}
}
