/*
 * Builds share requests for the Tencent QQ SDK and passes them to one Tencent object per
 * application context, which reports the outcome to the caller's IUiListener. Callers get the
 * object through getInstance, then call shareToQq (or its alias shareToQQ) for a chat or
 * shareToQzone for Qzone. Both fill a Bundle with the same type, title, summary and target URL
 * keys and differ only in how the picture is passed.
 */
package com.zalmetra.mobileshop.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

/**
 * QQ for the native shop: sharing a web page to a QQ chat or to Qzone. The outcome comes back to
 * the listener.
 */
public class ShareManager {

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    /** Keys and values of the QQ SDK's share parameters. */
    private static final String KEY_TYPE = "req_type";
    private static final int TYPE_DEFAULT = 1;
    private static final String KEY_TITLE = "title";
    private static final String KEY_SUMMARY = "summary";
    private static final String KEY_TARGET_URL = "targetUrl";
    private static final String KEY_IMAGE_URL = "imageUrl";
    private static final String KEY_APP_NAME = "appName";

    private static ShareManager instance;

    private final Context context;
    private final Tencent tencent;

    private ShareManager(Context context) {
        this.context = context;
        // Created once per ShareManager, so every share from this object goes through the same
        // Tencent object made with QQ_APP_ID.
        tencent = Tencent.createInstance(QQ_APP_ID, context);
    }

    public static synchronized ShareManager getInstance(Context context) {
        // Compares by reference with the argument's application context, so callers passing any
        // Activity or Service of the same app reuse the object; a new one is built only on first
        // use or when the application context differs.
        if (instance == null || instance.context != context.getApplicationContext()) {
            // Storing the application context keeps the singleton from holding on to the Activity
            // passed in.
            instance = new ShareManager(context.getApplicationContext());
        }
        return instance;
    }

    public void shareToQq(Activity activity, String title, String summary, String url, String imageUrl,
                          String appName, IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_DEFAULT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, url);
        // A null or empty imageUrl leaves the key out of the Bundle instead of putting an empty
        // string.
        if (!TextUtils.isEmpty(imageUrl)) {
            params.putString(KEY_IMAGE_URL, imageUrl);
        }
        params.putString(KEY_APP_NAME, appName);
        tencent.shareToQQ(activity, params, listener);
    }

    /**
     * Same as shareToQq, under a second spelling.
     */
    public void shareToQQ(Activity activity, String title, String summary, String url, String imageUrl,
                          String appName, IUiListener listener) {
        shareToQq(activity, title, summary, url, imageUrl, appName, listener);
    }

    public void shareToQzone(Activity activity, String title, String summary, String url, String imageUrl,
                             IUiListener listener) {
        Bundle params = new Bundle();
        params.putInt(KEY_TYPE, TYPE_DEFAULT);
        params.putString(KEY_TITLE, title);
        params.putString(KEY_SUMMARY, summary);
        params.putString(KEY_TARGET_URL, url);
        // Qzone takes the picture as a list under the same imageUrl key; with no picture an empty
        // list is still put, so the key is always present.
        ArrayList<String> images = new ArrayList<>();
        if (!TextUtils.isEmpty(imageUrl)) {
            images.add(imageUrl);
        }
        params.putStringArrayList(KEY_IMAGE_URL, images);
        tencent.shareToQzone(activity, params, listener);
    }
}
