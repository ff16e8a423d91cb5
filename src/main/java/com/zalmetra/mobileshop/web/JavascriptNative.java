/*
 * Bridges a WebView page to the shop app: each @JavascriptInterface method can be called from page
 * JavaScript, which the WebView runs on its own bridge thread rather than the UI thread. buy opens
 * the goods detail screen, _wd_getAppInfo hands device and session data back as a JSON string, and
 * _wd_initShare passes share data to an optional listener.
 */
package com.zalmetra.mobileshop.web;

import android.content.Context;
import android.os.Build;
import android.webkit.JavascriptInterface;

import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class JavascriptNative {
    private JsFunCallListener mListener;
    private Context mContext;

    public static final String TAG = "JavascriptNative";
    public static final String JAVASCRIPT_NATIVE_OBJECT =
            "ZalmetraJsObject";

    public JavascriptNative(Context context) {
        this.mContext = context;
    }

    public JavascriptNative(Context context,
                            JsFunCallListener callListener) {
        this.mContext = context;
        this.mListener = callListener;
    }

    public void setJsFunCallListener(JsFunCallListener callListener) {
        this.mListener = callListener;
    }

    // Opens the goods detail page for the given goods id
    @JavascriptInterface
    public void buy(String goodsId) {
        LogUtil.log(TAG, "goodsid =" + goodsId);

        // The stored Context is used to start the screen, so this works only while the context
        // passed to the constructor is still valid.
        GoodsDetailActivity.launch(mContext, goodsId);
    }

    @JavascriptInterface
    public String _wd_getAppInfo() {
        JSONObject obj = new JSONObject();

        // All four puts share one try, so a JSONException skips the remaining keys, yet the partly
        // filled object is still returned.
        try {
            obj.put("devtype", "android");
            obj.put("user_id", UserSession.getInstance().getUserId());
            obj.put("app_version", KeyboardUtils.getAppVersion());
            obj.put("os_version", Build.VERSION.RELEASE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned as JSON text because the bridge hands strings, not objects, to JavaScript.
        return obj.toString();
    }

    @JavascriptInterface
    public void _wd_initShare(String url, String title, String text, String image) {
        LogUtil.log(TAG, "web init share url=" + url + " title=" + title + " summary=" + text
                + " image=" + image);

        // With no listener set (first constructor, or none passed), share data is only logged and
        // then dropped.
        if (mListener != null) {
            mListener.onInitShare(url, title, text, image);
        }

    }

    public interface JsFunCallListener {
        void onInitShare(String url, String title, String text, String image);
    }
}
