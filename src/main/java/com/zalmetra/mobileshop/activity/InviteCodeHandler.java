package com.zalmetra.mobileshop.activity;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.mobileshop.ZalmetraApp;
import com.zalmetra.mobileshop.util.UrlRouter;

import org.json.JSONObject;

/**
 * The invite code the app was installed with (install channel "yq_<code>"): the server reads the
 * code (command Share.parseCode) and its invite page is opened.
 */
public class InviteCodeHandler {

    public static void handle(String code) {
        final Context context = ZalmetraApp.getInstance();
        ApiRequest request = new ApiRequest("Share.parseCode") {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) {
                JSONObject data = dataObject();
                if (data != null) {
                    UrlRouter.open(context, data.optString("invite_url"), false);
                }
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
            }
        };
        request.param("code", code);
        request.execute(context);
    }
}
