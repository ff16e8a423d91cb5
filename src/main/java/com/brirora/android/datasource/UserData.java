package com.brirora.android.datasource;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide login state. User info is cached as JSON in the default shared preferences under
 * KEY_USER_INFO and reloaded by setContext.
 */
public class UserData {

    private Context mContext;
    private static UserData instance = new UserData();
    private boolean isLogin = false;
    private SharedPreferences mPreference;
    private static JSONObject mUserInfo;
    public static final String KEY_USER_INFO = "BRIRORA_USER_INFO";
    public static final String KEY_USER_ID = "id";
    public static final String KEY_USER_NAME = "name";
    public static final String KEY_USER_CREATED_AT = "createdAt";
    public static final String KEY_USER_AVATAR_URL = "avatarUrl";
    public static final String KEY_USER_SSO_TYPE = "ssoType";
    public static final String KEY_USER_TOKEN = "token";
    private int mUnreadCount = 0;
    private Timer mTimer;

    private UserData() {
    }

    //Singleton
    public static UserData getInstance() {
        return instance;
    }

    public void setContext(Context context) {
        mContext = context;
        mPreference = PreferenceManager.getDefaultSharedPreferences(mContext);
        initCachedUserInfo();
    }

    /**
     * Login is restored only when the cached JSON has a token key. An empty or unreadable cache
     * leaves the user logged out with empty info. The API client token is set either way, to ""
     * when logged out.
     */
    private void initCachedUserInfo() {
        String cachedUserInfo = mPreference.getString(KEY_USER_INFO, "");
        isLogin = false;
        mTimer = null;
        mUnreadCount = 0;
        mUserInfo = new JSONObject();
        if (!TextUtils.isEmpty(cachedUserInfo)) {
            try {
                JSONObject jsonResult = new JSONObject(cachedUserInfo);
                if (jsonResult.has(KEY_USER_TOKEN)) {
                    isLogin = true;
                    // Rewrites the same cache and drops any field the cached JSON lacks.
                    updateLoginResult(jsonResult);
                }
            } catch (JSONException e) {
            }
        }
        APIClient.setAccessToken(getCachedToken());
    }

    public void cancelTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public boolean isLogin() {
        return isLogin;
    }

    public int getUnreadCount() {
        return mUnreadCount;
    }

    public String getCachedToken() {
        return mUserInfo.optString(KEY_USER_TOKEN, "");
    }

    public JSONObject getUserInfo() {
        return mUserInfo;
    }

    public void updateUserName(String userName) {
        // Only acts when some user info exists. After clearCachedUserInfo the object is empty and
        // this does nothing.
        if (mUserInfo != null && mUserInfo.keys().hasNext()) {
            try {
                mUserInfo.put(KEY_USER_NAME, userName);
                mPreference.edit().putString(KEY_USER_INFO, mUserInfo.toString()).apply();
            } catch (JSONException e) {
            }
        }
    }

    public void updateUserAvatar(String avatarUrl) {
        if (mUserInfo != null && mUserInfo.keys().hasNext()) {
            try {
                mUserInfo.put(KEY_USER_AVATAR_URL, avatarUrl);
                mPreference.edit().putString(KEY_USER_INFO, mUserInfo.toString()).apply();
            } catch (JSONException e) {
            }
        }
    }

    public void loginWithServerResult(String result, Activity activity) {
        try {
            JSONObject jsonResult = new JSONObject(result);
            // isLogin is set first because CartDataStore.restore checks it. The token is handed to
            // APIClient before the requests below are issued.
            isLogin = true;
            String token = jsonResult.optString(KEY_USER_TOKEN, "");
            APIClient.setAccessToken(token);
            updateLoginResult(jsonResult);
            CartDataStore.getInstance().restore();
            refreshUnreadCount(activity);
            new Pusher(mContext).resendToBackend();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginFailed() {
        clearCachedUserInfo();
    }

    public void clearCachedUserInfo() {
        isLogin = false;
        APIClient.setAccessToken("");
        mUserInfo = new JSONObject();
        // Writes "{}" instead of removing the key, so initCachedUserInfo later finds no token.
        mPreference.edit().putString(KEY_USER_INFO, mUserInfo.toString()).apply();
        cancelTimer();
    }

    private void updateLoginResult(JSONObject jsonResult) {
        try {
            // A null fallback passed to put removes the key, so fields absent from the result are
            // dropped rather than stored.
            mUserInfo.put(KEY_USER_SSO_TYPE, jsonResult.optString(KEY_USER_SSO_TYPE, null));
            mUserInfo.put(KEY_USER_TOKEN, jsonResult.optString(KEY_USER_TOKEN, null));
            mUserInfo.put(KEY_USER_NAME, jsonResult.optString(KEY_USER_NAME, null));
            mUserInfo.put(KEY_USER_ID, jsonResult.optString(KEY_USER_ID, null));
            mUserInfo.put("strId", jsonResult.optString("strId", null));
            mUserInfo.put(KEY_USER_CREATED_AT, jsonResult.optString(KEY_USER_CREATED_AT, null));
            mUserInfo.put(KEY_USER_AVATAR_URL, jsonResult.optString(KEY_USER_AVATAR_URL, null));
        } catch (JSONException e) {
        }
        // Saved even if a put failed, so the cache keeps whatever was copied.
        mPreference.edit().putString(KEY_USER_INFO, mUserInfo.toString()).apply();
    }

    private void refreshUnreadCount(final Activity activity) {
        // Cancels any earlier timer so only one poll runs. The first poll runs after 100 ms, then
        // every 5 * 60 * 1000 = 300000 ms. The timer thread is not a daemon, and each poll runs on
        // the activity's UI thread.
        cancelTimer();
        mTimer = new Timer(false);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        restore();
                    }
                });
            }
        }, 100, 5 * 60 * 1000);
    }

    /**
     * Announces the unread count again; with refresh set it is first fetched anew from the
     * server.
     */
    public void calcUnreadCount(boolean refresh) {
        if (refresh) {
            restore();
        } else {
            updateUnreadCount(mUnreadCount);
        }
    }

    public void updateUnreadCount(int count) {
        // The event is sent even when the count is unchanged.
        if (mUnreadCount != count) mUnreadCount = count;
        Notification.sendNotification(mContext, Notification.EVENT_UPDATE_UNREAD_COUNT);
    }

    public void restore() {
        APIClient.getNoCache("/me/latest", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String res) {
                int count = 0;
                try {
                    JSONObject jsonResult = new JSONObject(res);
                    // A non-JSON body or a missing "notification" field gives 0.
                    count = jsonResult.optInt("notification", 0);
                } catch (JSONException e) {
                }
                Log.i("BRIRORA", "restore count(" + count + ") : " + res);
                updateUnreadCount(count);
            }
        });
    }
}
