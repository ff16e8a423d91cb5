package com.brirora.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabWidget;

import com.brirora.android.activity.InformationActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.datasource.UserData;
import com.brirora.android.wxapi.WXEntryActivity;
import com.brirora.android.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login sheet, profile and log out, share, pay, cart and unread badges. */
public class AccountTest extends WebShellTestCase {

    @Before
    public void cartOfXiaomei() {
        // One cart row for user "1", the user the first phone number logs in as, with quantity 2;
        // the login and badge tests wait for a count of 2.
        JsonObject item = new JsonObject();
        item.addProperty("user_id", "1");
        item.addProperty("goods_id", "2");
        item.addProperty("quantity", 2);
        server.store().insert("web_cart", item);
    }

    @After
    public void wechatGone() {
        // The flag is static, so a test that sets it to true would otherwise leave it on for the
        // next test.
        WXAPIFactory.setWXAppInstalled(false);
    }

    /** Logs in from the home tab's page; answers that page. */
    private static WebView loggedIn(RootActivity root, String phone) {
        WebView home = root.findViewById(R.id.main_web_view);
        loaded(home);
        logInByPhone(home, phone, null);
        return home;
    }

    @Test
    public void phoneLoginStoresTheUserAndTellsThePage() {
        WebView home = openApp().findViewById(R.id.main_web_view);
        loaded(home);
        // With null as the code the login succeeds and the returned sheet is closed; the
        // wrong-code test passes "000000" instead.
        assertFalse(logInByPhone(home, "13800000001", null).isShowing());
        assertEquals("小美", UserData.getInstance().getUserInfo().optString("name"));
        // After a login the app tells the page to run its resume handler.
        assertTold(home, "ws.trigger('ws.resume')");
        // The cart count arrives asynchronously; 2 is the quantity seeded before the test.
        waitUntil("the cart count", () -> CartDataStore.getInstance().getItemCount() == 2);
        // When the page asks for a token, the app answers with its cached token, and the server
        // maps that token back to user "1".
        follow(home, "brirora://event/require-token");
        idleMainLooper();
        String token = UserData.getInstance().getCachedToken();
        assertTold(home, "ws.setAuthToken('" + token + "')");
        assertEquals("1", server.store().userOfToken(token).get("id").getAsString());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndWechatAndWeiboAnswerCancelled() {
        RootActivity root = openApp();
        // A rejected code leaves the user logged out and the sheet open, so the other login
        // buttons can still be tried on it.
        Dialog sheet = logInByPhone(root.findViewById(R.id.main_web_view), "13800000003", "000000");
        waitForMessage("登录失败，请稍后再试");
        assertFalse(UserData.getInstance().isLogin());
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.auth_wechat).performClick();
        idleMainLooper();
        // While the installed flag is off, the login button offers a download instead of starting
        // the login.
        assertEquals("您还没有安装微信，是否现在下载？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        WXAPIFactory.setWXAppInstalled(true);
        sheet.findViewById(R.id.auth_wechat).performClick();
        idleMainLooper();
        // With the flag on, the button starts WXEntryActivity; started here, that activity
        // finishes at once and reports the login as cancelled.
        assertTrue(start(WXEntryActivity.class, started(root, WXEntryActivity.class)).isFinishing());
        assertEquals("已取消微信登录", message());
        sheet.findViewById(R.id.auth_weibo).performClick();
        idleMainLooper();
        assertEquals("已取消微博授权", message());
        assertFalse(UserData.getInstance().isLogin());
        sheet.findViewById(R.id.close).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void profileRenamesUploadsTheAvatarAndLogsOut() throws Exception {
        RootActivity root = openApp();
        loggedIn(root, "13800000002");
        ((TabWidget) root.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        later(300);
        // the name shows once the avatar has loaded
        waitUntil("the user's name", () -> "阿杰".equals(text(root, R.id.user_name)));
        root.findViewById(R.id.user_info).performClick();
        InformationActivity info = start(InformationActivity.class, started(null, InformationActivity.class));
        assertEquals("手机号", text(info, R.id.sso_type));
        info.findViewById(R.id.name_layout).performClick();
        EditText name = info.findViewById(R.id.user_name);
        name.setText("阿杰的小店");
        // The done action submits the new name; both the server's users row and UserData take it.
        name.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitForMessage("昵称修改成功");
        assertEquals("阿杰的小店", server.store().find("users", "2").get("nickname").getAsString());
        assertEquals("阿杰的小店", UserData.getInstance().getUserInfo().optString("name"));

        info.findViewById(R.id.icon_layout).performClick();
        ListView choices = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        // The second choice of the avatar dialog starts an activity for a result; the test answers
        // it below with a picture file.
        choices.performItemClick(null, 1, 1);
        Intent pick = shadowOf(info).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 300x200 PNG gives the upload an image to send.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(info).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        waitForMessage("头像上传成功");
        String avatar = UserData.getInstance().getUserInfo().optString("avatarUrl");
        // The avatar URL the app keeps is the server's base URL followed by the path the server
        // stored.
        assertEquals(server.baseUrl() + server.store().find("users", "2").get("avatar").getAsString(), avatar);

        // A cookie is set first so that its removal on logout can be checked.
        CookieManager.getInstance().setCookie(server.baseUrl(), "seen=1");
        info.findViewById(R.id.logout).performClick();
        assertFalse(UserData.getInstance().isLogin());
        // Logging out also empties the cart count and clears the cookies, and the profile activity
        // finishes.
        assertEquals(0, CartDataStore.getInstance().getItemCount());
        assertNull(CookieManager.getInstance().getCookie(server.baseUrl()));
        assertTrue(info.isFinishing());
    }

    @Test
    public void cartAndUnreadBadgesFollowTheServerAndThePage() {
        RootActivity root = openApp();
        loggedIn(root, "13800000001");
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        // The unread count arrives through polling, so the test waits for it to become positive
        // before checking the badge on tab 3.
        waitUntil("the unread poll", () -> UserData.getInstance().getUnreadCount() > 0);
        assertEquals(View.VISIBLE, tabs.getChildTabViewAt(3).findViewById(R.id.tab_badge).getVisibility());
        tabs.getChildTabViewAt(3).performClick();
        later(300);
        GridView grid = root.findViewById(R.id.enters);
        // Entry 2 of the profile grid shows the same unread count as its badge text.
        assertEquals(String.valueOf(UserData.getInstance().getUnreadCount()),
                text(grid.getAdapter().getView(2, null, grid), R.id.enter_badge));

        tabs.getChildTabViewAt(0).performClick();
        ProductActivity product = openProduct(root);
        View cart = product.findViewById(R.id.cart);
        // The product page's cart badge starts at the seeded quantity, 2.
        waitUntil("the cart count", () -> "2".equals(text(cart, R.id.action_badge)));
        WebView page = product.findViewById(R.id.main_web_view);
        // The page's cart-updated event sets the badge to the number in its last segment.
        follow(page, "brirora://event/cart-updated/3");
        idleMainLooper();
        assertEquals("3", text(cart, R.id.action_badge));
        // a picture that fails to load leaves the badge following the cart
        follow(page, "brirora://event/cart/image/" + Uri.encode(server.baseUrl() + "/none.png"));
        follow(page, "brirora://event/cart-updated/4");
        waitUntil("the failed picture", () -> "4".equals(text(cart, R.id.action_badge)));
        follow(page, "brirora://event/cart-updated/5");
        idleMainLooper();
        assertEquals("5", text(cart, R.id.action_badge));
        ViewGroup frame = product.findViewById(R.id.content_frame);
        int views = frame.getChildCount();
        // A picture that loads adds exactly one view to the content frame, the flying picture.
        follow(page, "brirora://event/cart/image/" + Uri.encode(server.baseUrl() + "/img/goods_1_1.png"));
        waitUntil("the flying picture", () -> frame.getChildCount() == views + 1);
    }

    @Test
    public void shareGridHandsThePageToWechatWeiboAndMail() throws Exception {
        // Three fake apps accept a JPEG send; the mail app's filter also takes message/rfc822, so
        // the grid in shareTo lists all three.
        IntentFilter image = IntentFilter.create(Intent.ACTION_SEND, "image/jpeg");
        IntentFilter mail = IntentFilter.create(Intent.ACTION_SEND, "image/jpeg");
        mail.addDataType("message/rfc822");
        installApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", image);
        installApp("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity", image);
        installApp("com.example.mail", "com.example.mail.Compose", mail);
        // The pictures directory must exist for the save-image link to write its file.
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        ProductActivity product = openProduct(openApp());
        WebView page = product.findViewById(R.id.main_web_view);
        String html = page(page);
        product.findViewById(R.id.action).performClick();
        // what the page's ws.share-item handler follows: event/share/<url>/<title>/<message>/<img>
        int at = html.indexOf("ws.item=") + 8;
        JsonObject item = JsonParser.parseString(html.substring(at, html.indexOf("};", at) + 1)).getAsJsonObject();
        String url = item.get("url").getAsString(), title = item.get("title").getAsString();
        String text = item.get("message").getAsString();
        // Each part is URI-encoded so that slashes inside the URL or the text do not split the
        // link's segments.
        String share = "brirora://event/share/" + Uri.encode(url) + "/" + Uri.encode(title) + "/"
                + Uri.encode(text) + "/" + Uri.encode(item.get("img").getAsString());

        shareTo(page, share, "com.tencent.mm");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        // This share goes through the SDK request, whose webpage object carries the page's URL.
        assertEquals(url, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // Starting the SDK's entry activity here reports the share as cancelled.
        start(WXEntryActivity.class, started(product, WXEntryActivity.class));
        assertEquals("已取消分享", message());
        shareTo(page, share, "com.sina.weibo");
        Intent weibo = started(product, null);
        // This share's text is title, message and URL joined by spaces, and its stream is a saved
        // temporary image.
        assertEquals(title + " " + text + " " + url, weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(weibo.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("saved_temp_image_"));
        shareTo(page, share, "com.example.mail");
        Intent email = started(product, null);
        // The mail share puts the title in the subject and the message plus URL in the text.
        assertEquals(title, email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text + " " + url, email.getStringExtra(Intent.EXTRA_TEXT));

        // The page's save-image link stores the picture and reports success.
        follow(page, link(html, "brirora://event/save-image/"));
        waitForMessage("图片保存成功");
    }

    /** Follows the share link and picks the package's app in the grid. */
    private static void shareTo(WebView page, String share, String packageName) {
        follow(page, share);
        waitUntil("the share grid", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid) != null);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid);
        // All three installed apps are listed; only the one with the given package is clicked.
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < 3; i++) {
            if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals(packageName)) {
                grid.performItemClick(null, i, i);
            }
        }
        idleMainLooper();
    }

    @Test
    public void payRouteHandsTheChargeOverAndTellsThePageItIsUnpaid() throws Exception {
        loggedIn(openApp(), "13800000001");
        WebViewActivity cartPage = openPage("ui/cart/" + Uri.encode("购物车"));
        WebView page = cartPage.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("支付宝支付"));
        // the page's ws.checkout('alipay'): the order, then the route with its charge
        HttpRequest checkout = HttpRequest.newBuilder(URI.create(server.baseUrl() + "/cart/checkout"))
                .header("Authorization", "Bearer " + UserData.getInstance().getCachedToken())
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("channel=alipay")).build();
        JsonObject order = JsonParser.parseString(HttpClient.newHttpClient()
                .send(checkout, HttpResponse.BodyHandlers.ofString()).body()).getAsJsonObject();
        // toString keeps the charge as JSON text; the same text must reach PaymentActivity
        // unchanged.
        String charge = order.get("charge").toString(), orderId = order.get("order_id").getAsString();
        follow(page, "brirora://event/pay/" + Uri.encode(charge) + "/" + orderId);
        idleMainLooper();

        // The pay link starts WXPayEntryActivity for a result, and that activity in turn starts
        // PaymentActivity.
        ShadowActivity.IntentForResult handOver = shadowOf(cartPage).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), handOver.intent.getComponent().getClassName());
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, handOver.intent);
        Intent pay = shadowOf(entry).getNextStartedActivityForResult().intent;
        PaymentActivity payment = start(PaymentActivity.class, pay);
        assertEquals(charge, PaymentActivity.getLastCharge());
        // PaymentActivity's result is passed back to the entry activity, which finishes; the
        // entry's result is then passed back to the cart page.
        shadowOf(entry).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(entry.isFinishing());
        shadowOf(cartPage).receiveResult(handOver.intent, shadowOf(entry).getResultCode(), shadowOf(entry).getResultIntent());
        // With this result, the page is told that payment failed for the order id from the link,
        // and a failure message is shown.
        assertTold(page, "ws.trigger('ws.pay-failed','" + orderId + "')");
        assertEquals("支付失败", message());
    }
}
