package com.brirora.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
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

    @Test
    public void profileRenamesUploadsTheAvatarAndLogsOut() throws Exception {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        loaded(home);
        logInByPhone(home, "13800000002", null);
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(3).performClick();
        later(300);
        assertEquals("阿杰", text(root, R.id.user_name));
        root.findViewById(R.id.user_info).performClick();
        InformationActivity info = start(InformationActivity.class, nextStartedByApp(InformationActivity.class));
        assertEquals("手机号", text(info, R.id.sso_type));

        info.findViewById(R.id.name_layout).performClick();
        EditText name = info.findViewById(R.id.user_name);
        name.setText("阿杰的小店");
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitUntil("the new name", () -> "昵称修改成功".equals(message()));
        assertEquals("阿杰的小店", server.store().find("users", "2").get("nickname").getAsString());
        assertEquals("阿杰的小店", UserData.getInstance().getUserInfo().optString("name"));

        // a new avatar from the gallery
        info.findViewById(R.id.icon_layout).performClick();
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        assertEquals("从相册选择", choices.getAdapter().getItem(1));
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitUntil("the avatar", () -> "头像上传成功".equals(message()));
        String avatar = UserData.getInstance().getUserInfo().optString("avatarUrl");
        assertTrue(avatar, avatar.startsWith(server.baseUrl() + "/"));
        assertEquals(avatar.substring(server.baseUrl().length()),
                server.store().find("users", "2").get("avatar").getAsString());

        info.findViewById(R.id.logout).performClick();
        assertFalse(UserData.getInstance().isLogin());
        assertEquals(0, CartDataStore.getInstance().getItemCount());
        assertTrue(info.isFinishing());
    }

    @Test
    public void cartAndUnreadBadgesFollowTheServerAndThePage() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        loaded(home);
        logInByPhone(home, "13800000001", null);
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        waitUntil("the unread poll", () -> UserData.getInstance().getUnreadCount() > 0);
        assertEquals(View.VISIBLE, tabs.getChildTabViewAt(3).findViewById(R.id.tab_badge).getVisibility());
        tabs.getChildTabViewAt(3).performClick();
        later(300);
        GridView grid = root.findViewById(R.id.enters);
        View notifications = grid.getAdapter().getView(2, null, grid);
        assertEquals(String.valueOf(UserData.getInstance().getUnreadCount()), text(notifications, R.id.enter_badge));

        // a child page shows the cart count; the page reports changes and adds to the cart
        tabs.getChildTabViewAt(0).performClick();
        follow(home, link(page(home), "brirora://product/"));
        ProductActivity product = start(ProductActivity.class, nextStartedByApp(ProductActivity.class));
        View cart = product.findViewById(R.id.cart);
        waitUntil("the cart count", () -> "2".equals(text(cart, R.id.action_badge)));
        WebView page = product.findViewById(R.id.main_web_view);
        follow(page, "brirora://event/cart-updated/3");
        idleMainLooper();
        assertEquals("3", text(cart, R.id.action_badge));
        ViewGroup frame = product.findViewById(R.id.content_frame);
        int views = frame.getChildCount();
        follow(page, "brirora://event/cart/image/" + Uri.encode(server.baseUrl() + "/img/goods_1_1.png"));
        waitUntil("the flying picture", () -> frame.getChildCount() == views + 1);
    }
}
