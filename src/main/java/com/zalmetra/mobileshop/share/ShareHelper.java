package com.zalmetra.mobileshop.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.brirora.android.Application;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.util.Map;

/**
 * WeChat for the native shop: sharing a web page to a chat or to Moments, and asking for a sign-in
 * code. WeChat answers the app's wxapi.WXEntryActivity; a request's transaction tells what it was
 * for (a share: "webpage" and the campaign it counts for, a sign-in: the number the caller gave).
 */
public class ShareHelper {

    private static final String WEIXIN_APP_ID = "YOUR_WECHAT_APP_ID";
    /** Longest side of a share's thumbnail; WeChat takes at most 32 KB. */
    private static final int THUMB_SIZE = 120;

    private static ShareHelper instance;

    private final Context context;
    private final IWXAPI api;

    private ShareHelper(Context context) {
        this.context = context;
        api = WXAPIFactory.createWXAPI(context, WEIXIN_APP_ID, true);
        api.registerApp(WEIXIN_APP_ID);
    }

    public static synchronized ShareHelper getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new ShareHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** Whether WeChat is there to share to. */
    public boolean isAvailable() {
        return api.isWXAppInstalled();
    }

    /**
     * Shares a web page to a WeChat chat, or to Moments when timeline is true. properties may
     * name the campaign the share counts for ("activity_src").
     */
    public void shareWebpage(Bitmap thumb, String url, String title, String description, boolean timeline,
                             Map<String, String> properties) {
        if (!isAvailable()) {
            ToastUtils.show(context, "请先安装微信");
            return;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage message = new WXMediaMessage(webpage);
        message.title = title;
        message.description = description;
        if (thumb != null) {
            message.thumbData = thumbData(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        String activitySrc = properties == null ? null : properties.get("activity_src");
        req.transaction = TextUtils.isEmpty(activitySrc) ? "webpage" : "webpage:" + activitySrc;
        req.message = message;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    public void shareToWechat(Bitmap thumb, String url, String title, String description, boolean timeline,
                              Map<String, String> properties) {
        shareWebpage(thumb, url, title, description, timeline, properties);
    }

    /**
     * Asks WeChat for a sign-in code; which names the caller, and comes back as the answer's
     * transaction.
     */
    public void requestAuth(int which) {
        if (!isAvailable()) {
            ToastUtils.show(context, "请先安装微信");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = ((Application) context.getApplicationContext()).calcAuthCheckState();
        req.transaction = String.valueOf(which);
        api.sendReq(req);
    }

    private static byte[] thumbData(Bitmap bitmap) {
        float scale = Math.min(1f, (float) THUMB_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }
}
