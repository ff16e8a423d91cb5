package com.zalmetra.mobileshop.messages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.shared.bus.event.BusEvent;
import com.tencent.tauth.Tencent;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.ShareActivity;
import com.zalmetra.mobileshop.activity.ShoppingWebActivity;
import com.zalmetra.mobileshop.activity.WebViewActivity;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.web.JavascriptNative;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The shop's web pages in ShoppingWebActivity with the JS bridge (buy, app info, share),
 * the web sign-in, and the plain WebViewActivity.
 */
public class WebTest extends ServerTestCase {

    @Test
    public void orderSharePageBuysAndSharesThroughTheBridge() throws Exception {
        // _wd_getAppInfo reports the logged-in user's id, so user "1" is logged in before the page
        // opens.
        logIn("1");
        String url = server.baseUrl() + "/h5/share/order?order_id=1";
        Activity host = launcher();
        // as the pay result's share picture opens the order's share url
        UrlRouter.open(host, url, false);
        ShoppingWebActivity web = startNext(host, ShoppingWebActivity.class);
        ShadowWebView page = shadowOf((WebView) web.findViewById(R.id.webView));
        assertEquals(url, page.getLastLoadedUrl());
        // The page reaches the app through this JavaScript interface name. A null here means the
        // bridge was never added.
        JavascriptNative bridge = (JavascriptNative) page.getJavascriptInterface("ZalmetraJsObject");
        assertNotNull(bridge);

        // what the page calls: its buy buttons, the app info, the share it offers
        String html = get(url);
        assertTrue(html.contains("buy('10')") && html.contains("app.buy(id)"));
        assertTrue(html.contains("app._wd_getAppInfo()"));
        Matcher share = Pattern.compile("app\\._wd_initShare\\(\"([^\"]*)\",\"([^\"]*)\",\"([^\"]*)\",\"([^\"]*)\"\\)")
                .matcher(html);
        assertTrue(share.find());

        JSONObject info = new JSONObject(bridge._wd_getAppInfo());
        assertEquals("android", info.getString("devtype"));
        assertEquals("1", info.getString("user_id"));

        View shareButton = web.findViewById(R.id.top_view_share);
        bridge._wd_initShare(share.group(1), share.group(2), share.group(3), share.group(4));
        // The share button is only shown after queued main-thread work runs, so the looper is
        // idled before checking it.
        idleMainLooper();
        assertEquals(View.VISIBLE, shareButton.getVisibility());
        shareButton.performClick();
        // Pressing share starts ShareActivity with the SHARE built from the four bridge arguments,
        // as the asserts below show.
        SHARE sent = nextStarted(web, ShareActivity.class).getParcelableExtra("share");
        assertEquals(url, sent.url);
        assertEquals("好友送你一个红包", sent.title);
        assertEquals("好友点开即可领取红包，下单立减。", sent.description);
        assertEquals(server.baseUrl() + "/img/share_order_cash.png", sent.imageUrl);

        // buy opens the goods page with the id given as the "good_id" extra.
        bridge.buy("10");
        assertEquals("10", nextStarted(web, GoodsDetailActivity.class).getStringExtra("good_id"));

        // a share of a campaign done elsewhere (e.g. the QQ share of the share dialog) is counted
        // and the page loaded again
        EventBus.getDefault().post(new BusEvent(4, 4, "order_share"));
        // Recording and reloading happen asynchronously, so both are awaited, not asserted at
        // once.
        waitUntil("the share counted", () -> !server.store().where("activity_shares",
                s -> s.get("activity_src").getAsString().equals("order_share")).isEmpty());
        waitUntil("the page loaded again", () -> page.getReloadInvocations() == 1);
        // Leaves by the top back button. Nothing is asserted about it.
        web.findViewById(R.id.top_view_back).performClick();
    }

    @Test
    public void bridgeCallsWithMissingArguments() throws Exception {
        String url = server.baseUrl() + "/h5/share/order?order_id=1";
        ShoppingWebActivity web = openWeb(url);
        JavascriptNative bridge = (JavascriptNative) shadowOf((WebView) web.findViewById(R.id.webView))
                .getJavascriptInterface("ZalmetraJsObject");

        // no user: the app info has an empty user
        assertEquals("", new JSONObject(bridge._wd_getAppInfo()).optString("user_id"));

        // a page that offers only a title to share: the dialog opens and sends an empty link
        bridge._wd_initShare(null, "好友送你一个红包", null, null);
        idleMainLooper();
        web.findViewById(R.id.top_view_share).performClick();
        Intent intent = nextStarted(web, ShareActivity.class);
        SHARE sent = intent.getParcelableExtra("share");
        assertEquals("好友送你一个红包", sent.title);
        ShareActivity dialog = start(ShareActivity.class, intent);
        dialog.findViewById(R.id.dialog_share_qq).performClick();
        // With no URL, the QQ target is empty and gets no "&ch_from=qq" suffix, unlike a share
        // with a URL.
        assertEquals("", Tencent.getLastParams().getString("targetUrl"));

        // buying goods the shop does not have: the goods page closes
        bridge.buy("999");
        GoodsDetailActivity detail = startNext(web, GoodsDetailActivity.class);
        waitUntil("the goods page closed", detail::isFinishing);
    }

    @Test
    public void webSignInHandsTheSessionToTheApp() throws Exception {
        String back = server.baseUrl() + "/h5/share/order?order_id=1";
        // The back address is URL-encoded so its own query survives as a single parameter.
        String signUrl = server.baseUrl() + "/h5/sign?back=" + URLEncoder.encode(back, "UTF-8");
        ShoppingWebActivity web = openWeb(signUrl);
        WebView webView = web.findViewById(R.id.webView);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Weibo's sign-in stand-in answers cancelled
        assertTrue(client.shouldOverrideUrlLoading(webView, "zalmetra://webview/xtj_auth?type=weibo"));
        assertEquals("取消登录", ShadowToast.getTextOfLatestToast());

        // the page's form signs in, and its answer hands the session to the app
        String answer = post(server.baseUrl() + "/h5/sign",
                "phone=13800000001&password=123456&back=" + URLEncoder.encode(back, "UTF-8"));
        Matcher link = Pattern.compile("href=\"(zalmetra://webview/xtj_sign_success[^\"]*)\"").matcher(answer);
        assertTrue(link.find());
        // The link sits in an HTML attribute, so "&amp;" is turned back into "&" before the app
        // handles it.
        assertTrue(client.shouldOverrideUrlLoading(webView, link.group(1).replace("&amp;", "&")));
        assertTrue(UserSession.isLoggedIn());
        assertEquals("1", UserSession.getInstance().getUserId());
        assertEquals("小美", USER_INFO.getInstance().nickname);
        // The token the app now holds must map back to user 1 in the server's store.
        assertEquals(server.store().userOfToken(UserSession.getInstance().getToken()).get("id").getAsString(), "1");

        // The close link is also handled by the app and finishes the activity.
        assertTrue(client.shouldOverrideUrlLoading(webView, "zalmetra://webview/close"));
        assertTrue(web.isFinishing());
    }

    @Test
    public void plainWebPageLoadsItsLinksInPlace() {
        String help = AppConfig.buildUrl("/m/help?id=1");
        Activity host = launcher();
        WebViewActivity.start(host, help);
        WebViewActivity web = startNext(host, WebViewActivity.class);
        WebView webView = web.findViewById(R.id.webView);
        ShadowWebView page = shadowOf(webView);
        assertEquals(help, page.getLastLoadedUrl());
        // Runs the WebViewClient callbacks of a successful page load, after which the web view is
        // expected to be visible.
        page.performSuccessfulPageLoadClientCallbacks();
        // The page title reported by the Chrome client becomes the top bar text.
        page.getWebChromeClient().onReceivedTitle(webView, "如何下单");
        assertEquals("如何下单", text(web, R.id.top_view_text));
        assertEquals(View.VISIBLE, webView.getVisibility());

        String next = AppConfig.buildUrl("/m/help?id=2");
        // Another help link is handled in place: the client returns true and loads it in the same
        // web view.
        assertTrue(page.getWebViewClient().shouldOverrideUrlLoading(webView, next));
        assertEquals(next, page.getLastLoadedUrl());
    }

    /**
     * Opens the URL in ShoppingWebActivity without any login and returns the started activity.
     */
    private static ShoppingWebActivity openWeb(String url) {
        Activity host = launcher();
        ShoppingWebActivity.start(host, url);
        return startNext(host, ShoppingWebActivity.class);
    }

    /**
     * Plain GET to the test server that returns the whole body as UTF-8.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * setDoOutput makes HttpURLConnection send a POST. The form must already be URL-encoded. The
     * body is written and closed before the answer is read, and getInputStream throws for an error
     * status.
     */
    private static String post(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
