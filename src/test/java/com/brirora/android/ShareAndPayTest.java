package com.brirora.android;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.GridView;

import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.wxapi.WXEntryActivity;
import com.brirora.android.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.pingplusplus.android.PaymentActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W9 share a page and save its picture, W10 pay an order from a page. */
public class ShareAndPayTest extends WebShellTestCase {

    @Test
    public void shareGridHandsThePageToWechatWeiboAndMail() throws Exception {
        installApp("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", "微信",
                IntentFilter.create(Intent.ACTION_SEND, "image/jpeg"));
        installApp("com.sina.weibo", "com.sina.weibo.ComposerDispatchActivity", "微博",
                IntentFilter.create(Intent.ACTION_SEND, "image/jpeg"));
        IntentFilter mail = IntentFilter.create(Intent.ACTION_SEND, "image/jpeg");
        mail.addDataType("message/rfc822");
        installApp("com.example.mail", "com.example.mail.Compose", "邮件", mail);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).mkdirs();

        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        follow(home, link(page(home), "brirora://product/"));
        ProductActivity product = start(ProductActivity.class, nextStartedByApp(ProductActivity.class));
        WebView page = product.findViewById(R.id.main_web_view);
        String html = page(page);
        product.findViewById(R.id.action).performClick();
        assertEquals("javascript:ws.trigger('ws.share-item')", web(page).getLastLoadedUrl());
        // what the page's ws.share-item handler follows: event/share/<url>/<title>/<message>/<img>
        int at = html.indexOf("ws.item=") + 8;
        JsonObject item = JsonParser.parseString(html.substring(at, html.indexOf("};", at) + 1)).getAsJsonObject();
        String share = "brirora://event/share/" + Uri.encode(item.get("url").getAsString()) + "/"
                + Uri.encode(item.get("title").getAsString()) + "/" + Uri.encode(item.get("message").getAsString())
                + "/" + Uri.encode(item.get("img").getAsString());

        shareTo(page, share, "com.tencent.mm");
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.getLastReq();
        assertEquals(item.get("url").getAsString(), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        start(WXEntryActivity.class, nextStarted(product, WXEntryActivity.class));
        assertEquals("已取消分享", message());

        shareTo(page, share, "com.sina.weibo");
        Intent weibo = nextStarted(product, null);
        assertEquals("com.sina.weibo", weibo.getComponent().getPackageName());
        assertEquals(item.get("title").getAsString() + " " + item.get("message").getAsString() + " "
                + item.get("url").getAsString(), weibo.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(weibo.getParcelableExtra(Intent.EXTRA_STREAM).toString().contains("saved_temp_image_"));

        shareTo(page, share, "com.example.mail");
        Intent email = nextStarted(product, null);
        assertEquals(item.get("title").getAsString(), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(item.get("message").getAsString() + " " + item.get("url").getAsString(),
                email.getStringExtra(Intent.EXTRA_TEXT));

        // the page's "save picture" link
        follow(page, link(html, "brirora://event/save-image/"));
        waitUntil("the saved picture", () -> "图片保存成功".equals(message()));
    }

    /** Follows the share link and picks the app of the package in the share grid. */
    private static void shareTo(WebView page, String share, String packageName) {
        follow(page, share);
        waitUntil("the share grid", () -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid) != null);
        GridView grid = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.resolver_grid);
        assertEquals(3, grid.getAdapter().getCount());
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((ResolveInfo) grid.getAdapter().getItem(i)).activityInfo.packageName.equals(packageName)) {
                grid.performItemClick(null, i, i);
            }
        }
        idleMainLooper();
    }

    @Test
    public void payRouteHandsTheChargeOverAndTellsThePageItIsUnpaid() throws Exception {
        JsonObject cart = new JsonObject();
        cart.addProperty("user_id", "1");
        cart.addProperty("goods_id", "2");
        cart.addProperty("quantity", 1);
        server.store().insert("web_cart", cart);
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        loaded(home);
        logInByPhone(home, "13800000001", null);
        URLRouter.getInstance().open("ui/cart/" + Uri.encode("购物车"));
        WebViewActivity cartScreen = start(WebViewActivity.class, nextStartedByApp(WebViewActivity.class));
        WebView page = cartScreen.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("支付宝支付"));

        // the page's ws.checkout('alipay'): the order, then the route with its charge
        JsonObject order = JsonParser.parseString(post("/cart/checkout", "channel=alipay")).getAsJsonObject();
        String charge = order.get("charge").toString();
        String orderId = order.get("order_id").getAsString();
        follow(page, "brirora://event/pay/" + Uri.encode(charge) + "/" + orderId);
        idleMainLooper();

        ShadowActivity.IntentForResult handOver = shadowOf(cartScreen).getNextStartedActivityForResult();
        assertEquals(WXPayEntryActivity.class.getName(), handOver.intent.getComponent().getClassName());
        WXPayEntryActivity entry = start(WXPayEntryActivity.class, handOver.intent);
        Intent pay = shadowOf(entry).getNextStartedActivityForResult().intent;
        PaymentActivity payment = start(PaymentActivity.class, pay);
        assertEquals(charge, PaymentActivity.getLastCharge());
        shadowOf(entry).receiveResult(pay, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        assertTrue(entry.isFinishing());
        shadowOf(cartScreen).receiveResult(handOver.intent, shadowOf(entry).getResultCode(),
                shadowOf(entry).getResultIntent());
        assertEquals("javascript:ws.trigger('ws.pay-failed','" + orderId + "')", web(page).getLastLoadedUrl());
        assertEquals("支付失败", message());
    }

    /** A form POST of the page to the server, with the user's token (the page's ws.api). */
    private static String post(String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        http.setRequestProperty("Authorization", "Bearer " + UserData.getInstance().getCachedToken());
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
