package com.zalmetra.mobileshop.protocol.entity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The profile of the logged-in user, one instance. The last profile read from the server is kept
 * in AppPrefs and restored on the next start. Callers read the nickname as name or nickname, the
 * avatar as avatar or avatarUrl, the sex as sex or gender.
 */
public class USER_INFO {

    private static final String KEY_USER_INFO = "user_info";

    private static USER_INFO instance;

    public String userId;
    public String account;
    public String name;
    public String nickname;
    /** A nickname has been chosen. */
    public boolean nameSet;
    public boolean hasName;
    public String avatar;
    public String avatarUrl;
    /** "male", "female" or empty. */
    public String sex;
    public String gender;
    public String intro;
    public String inviter;
    public boolean inviterHidden;
    public String tel;
    public boolean weixinBound;

    public static synchronized USER_INFO getInstance() {
        if (instance == null) {
            instance = new USER_INFO();
            try {
                instance.read(new JSONObject(AppPrefs.getString(KEY_USER_INFO, "{}")));
            } catch (JSONException e) {
                instance.read(new JSONObject());
            }
        }
        return instance;
    }

    /** Reads the kept profile again at the next getInstance() (the app's start). */
    public static synchronized void refresh() {
        instance = null;
    }

    public static USER_INFO getCurrent() {
        return getInstance();
    }

    /** The logged-in user in the shape of the other users' lists. */
    public static USER getCurrentUser() {
        USER_INFO info = getInstance();
        USER user = new USER();
        user.id = user.userId = UserSession.getInstance().getUserId();
        user.name = user.nickName = info.nickname;
        user.avatar = user.avatarUrl = user.avatarUri = info.avatarUrl;
        return user;
    }

    public static boolean isCurrentUser(String userId) {
        return UserSession.isLoggedIn() && TextUtils.equals(userId, UserSession.getInstance().getUserId());
    }

    public static boolean isCurrentUser(USER user) {
        return user != null && isCurrentUser(user.userId);
    }

    public static boolean isSelf(String userId) {
        return isCurrentUser(userId);
    }

    public static boolean isSelf(USER user) {
        return isCurrentUser(user);
    }

    /** The code the server takes for a sex label shown on screen: "1" male, "0" female. */
    public static String getGenderCode(Context context, String label) {
        if (context.getString(R.string.profile_sex_male).equals(label)) {
            return "1";
        } else if (context.getString(R.string.profile_sex_female).equals(label)) {
            return "0";
        }
        return "";
    }

    /** Reads the profile from the server's user_info object and keeps it. */
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        read(json);
        AppPrefs.putString(KEY_USER_INFO, json.toString());
    }

    private void read(JSONObject json) {
        userId = json.optString("user_id");
        account = json.optString("account");
        name = nickname = json.optString("nickname");
        nameSet = hasName = !TextUtils.isEmpty(nickname);
        avatar = avatarUrl = json.optString("avatar");
        sex = gender = json.optString("sex");
        intro = json.optString("intro");
        inviter = json.optString("inviter");
        inviterHidden = json.optInt("inviter_hidden") == 1;
        tel = json.optString("tel");
        weixinBound = json.optInt("weixin_bound") == 1;
    }

    /** Forgets the profile (log out). */
    void clear() {
        AppPrefs.putString(KEY_USER_INFO, "{}");
        read(new JSONObject());
    }

    public boolean isMale() {
        return "male".equals(sex);
    }

    public boolean isFemale() {
        return "female".equals(sex);
    }

    /** The sex icon, or null when no sex is set; the male icon is the female one tinted blue. */
    public Drawable getSexDrawable(Context context) {
        if (TextUtils.isEmpty(sex)) {
            return null;
        }
        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_sex_female).mutate();
        if (isMale()) {
            drawable.setColorFilter(Color.rgb(0x3d, 0x8b, 0xe0), PorterDuff.Mode.SRC_IN);
        }
        return drawable;
    }
}
