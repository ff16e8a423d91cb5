package com.brirora.android.utils;

import com.loopj.android.http.RequestParams;

/**
 * Sign-in and account calls of the server. A successful sign-in answers the user as JSON (token,
 * ssoType, name, id, strId, createdAt, avatarUrl), which UserData.loginWithServerResult stores.
 */
public class AuthUtils {

    /**
     * Signs up or in with an outside identity: type "phone" with the phone number and the SMS
     * code, "wechat" with the openid and access token, "weibo" with the uid and token.
     */
    public static void signUpSSO(String type, String id, String token,
            APIClientResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        params.put("id", id);
        params.put("token", token);
        APIClient.post(APIClient.getUrlFromPath("/auth/sso"), params, handler);
    }

    /** Renames the logged-in user. */
    public static void updateUserName(String name, APIClientResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("name", name);
        APIClient.post(APIClient.getUrlFromPath("/me/name"), params, handler);
    }
}
