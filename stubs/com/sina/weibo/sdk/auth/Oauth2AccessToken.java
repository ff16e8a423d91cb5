// Stand-in for the Weibo SDK's Oauth2AccessToken: reads the token fields of a finished sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * Token of a Weibo sign-in, read from the values the sign-in hands back: "uid", "access_token",
 * "refresh_token", "expires_in" (seconds from now) and "phone_num".
 */
public class Oauth2AccessToken {

    private String mUid = "";
    private String mToken = "";
    private String mRefreshToken = "";
    private long mExpiresTime;
    private String mPhoneNum = "";

    public static Oauth2AccessToken parseAccessToken(Bundle values) {
        Oauth2AccessToken token = new Oauth2AccessToken();
        if (values != null) {
            token.mUid = values.getString("uid", "");
            token.mToken = values.getString("access_token", "");
            token.mRefreshToken = values.getString("refresh_token", "");
            token.mPhoneNum = values.getString("phone_num", "");
            String expiresIn = values.getString("expires_in");
            if (!TextUtils.isEmpty(expiresIn) && TextUtils.isDigitsOnly(expiresIn)) {
                token.mExpiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
            }
        }
        return token;
    }

    /** True when the sign-in gave a token. */
    public boolean isSessionValid() {
        return !TextUtils.isEmpty(mToken);
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    public String getRefreshToken() {
        return mRefreshToken;
    }

    /** When the token expires, in ms since the epoch; 0 when unknown. */
    public long getExpiresTime() {
        return mExpiresTime;
    }

    public String getPhoneNum() {
        return mPhoneNum;
    }
}
