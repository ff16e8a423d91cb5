package com.zalmetra.mobileshop.protocol.entity;

import android.text.TextUtils;

import com.zalmetra.mobileshop.AppPrefs;

import java.util.UUID;

/**
 * The logged-in session: user id and token (sent as "sid" on every request), kept in AppPrefs so
 * that it survives a restart. A guest id identifies the device before any login.
 */
public class UserSession {

    private static final String KEY_USER_ID = "session_user_id";
    private static final String KEY_TOKEN = "session_token";
    private static final String KEY_GUEST_ID = "session_guest_id";

    private static UserSession instance;

    private String userId;
    private String token;
    private String guestId;

    public static synchronized UserSession getInstance() {
        if (instance == null) {
            instance = new UserSession();
            instance.load();
        }
        return instance;
    }

    /** Reloads the session from the saved settings. */
    public static void refresh() {
        getInstance().load();
    }

    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getInstance().token);
    }

    public static boolean isLogin() {
        return isLoggedIn();
    }

    /**
     * An OAuth login gives a session only to an account with a bound phone; without one the user
     * binds a phone first (BindPhoneActivity), which then logs in.
     */
    public static boolean isPhoneBound() {
        return isLoggedIn();
    }

    public static String getCurrentToken() {
        return getInstance().token;
    }

    private void load() {
        userId = AppPrefs.getString(KEY_USER_ID, null);
        token = AppPrefs.getString(KEY_TOKEN, null);
        guestId = AppPrefs.getString(KEY_GUEST_ID, null);
        if (guestId == null) {
            guestId = UUID.randomUUID().toString();
            AppPrefs.putString(KEY_GUEST_ID, guestId);
        }
    }

    public void update(String userId, String token) {
        this.userId = userId;
        this.token = token;
        AppPrefs.putString(KEY_USER_ID, userId);
        AppPrefs.putString(KEY_TOKEN, token);
    }

    /** Forgets the session and the profile of the user. */
    public void logout() {
        update(null, null);
        USER_INFO.getInstance().clear();
    }

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getGuestId() {
        return guestId;
    }
}
