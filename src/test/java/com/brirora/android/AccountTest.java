package com.brirora.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.brirora.android.activity.InformationActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.datasource.UserData;
import com.brirora.android.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W7 login sheet, W8 profile and log out, W11 cart and unread badges. */
public class AccountTest extends WebShellTestCase {

    @Before
    public void cartOfXiaomei() {
        JsonObject item = new JsonObject();
        item.addProperty("user_id", "1");
        item.addProperty("goods_id", "2");
        item.addProperty("quantity", 2);
        server.store().insert("web_cart", item);
    }

    @After
    public void wechatGone() {
        WXAPIFactory.setWXAppInstalled(false);
    }

    @Test
    public void phoneLoginStoresTheUserAndTellsThePage() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        loaded(home);
        Dialog sheet = logInByPhone(home, "13800000001", null);
        assertEquals("小美", UserData.getInstance().getUserInfo().optString("name"));
        assertEquals("javascript:ws.trigger('ws.resume')", web(home).getLastLoadedUrl());
        assertFalse(sheet.isShowing());
        waitUntil("the cart count", () -> CartDataStore.getInstance().getItemCount() == 2);

        // the page asks for the token and gets the session of the user
        follow(home, "brirora://event/require-token");
        idleMainLooper();
        String token = UserData.getInstance().getCachedToken();
        assertEquals("javascript:ws.setAuthToken('" + token + "')", web(home).getLastLoadedUrl());
        assertEquals("1", server.store().userOfToken(token).get("id").getAsString());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndWechatAndWeiboAnswerCancelled() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        Dialog sheet = logInByPhone(home, "13800000003", "000000");
        waitUntil("the refusal", () -> "登录失败，请稍后再试".equals(message()));
        assertFalse(UserData.getInstance().isLogin());
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.auth_wechat).performClick();
        idleMainLooper();
        assertEquals("您还没有安装微信，是否现在下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        WXAPIFactory.setWXAppInstalled(true);
        sheet.findViewById(R.id.auth_wechat).performClick();
        idleMainLooper();
        WXEntryActivity wechat = start(WXEntryActivity.class, nextStarted(root, WXEntryActivity.class));
        assertTrue(wechat.isFinishing());
        assertEquals("已取消微信登录", message());

        sheet.findViewById(R.id.auth_weibo).performClick();
        idleMainLooper();
        assertEquals("已取消微博授权", message());
        assertFalse(UserData.getInstance().isLogin());
    }
}
