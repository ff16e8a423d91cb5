package com.brirora.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.SearchView;

import com.brirora.android.activity.CategoryActivity;
import com.brirora.android.activity.NoActionBarActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.dialog.NetworkErrorDialog;
import com.brirora.android.utils.URLRouter;

import org.junit.Test;

import java.util.ArrayList;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W3 pages opened by router rules, W4 the page-to-app bridge, W5 search, W6 scan, W13 offline notice. */
public class BrowseTest extends WebShellTestCase {

    @Test
    public void routerRulesOpenPagesWithTheirExtras() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        String html = page(home);
        assertTrue(follow(home, link(html, "brirora://product/")));
        Intent intent = nextStartedByApp(ProductActivity.class);
        assertEquals("products/1", intent.getStringExtra("url"));
        assertEquals("商品详情", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("child", false));
        assertTrue(intent.getBooleanExtra("product", false));

        ProductActivity product = start(ProductActivity.class, intent);
        WebView page = product.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("加入购物车"));
        assertTrue(web(page).getLastLoadDataWithBaseURL().baseUrl.endsWith("/ui/products/1"));
        assertEquals("商品详情", text(product, R.id.title));
        product.findViewById(R.id.action).performClick();
        assertEquals("javascript:ws.trigger('ws.share-item')", web(page).getLastLoadedUrl());
        product.findViewById(R.id.cart).performClick();
        assertEquals("javascript:ws.trigger('ws.show-cart')", web(page).getLastLoadedUrl());

        later(1000);
        follow(home, link(html, "brirora://category/"));
        Intent category = nextStartedByApp(CategoryActivity.class);
        assertTrue(category.getStringExtra("url").startsWith("products?cat="));
        assertTrue(category.getBooleanExtra("refresh", false));
        later(1000);
        follow(home, link(html, "brirora://page/"));
        assertEquals("限时特惠", nextStartedByApp(NoActionBarActivity.class).getStringExtra("title"));
    }

    @Test
    public void bridgeLinksDriveTheApp() {
        RootActivity root = openApp();
        URLRouter.getInstance().open("ui/help/" + "帮助中心");
        WebViewActivity help = start(WebViewActivity.class, nextStartedByApp(WebViewActivity.class));
        WebView page = help.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("联系客服"));

        follow(page, "brirora://event/confirm/%E5%8F%96%E6%B6%88/%E7%A1%AE%E5%AE%9A%E5%90%97%EF%BC%9F/yes/no");
        idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定吗？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("javascript:ws.trigger('ws.yes')", web(page).getLastLoadedUrl());

        follow(page, "brirora://event/message/success/%E5%B7%B2%E4%BF%9D%E5%AD%98");
        idleMainLooper();
        assertEquals("已保存", message());
        follow(page, "brirora://event/pasteboard/%E5%A5%BD%E7%89%A9");
        assertEquals("好物", ((ClipboardManager) help.getSystemService(Context.CLIPBOARD_SERVICE))
                .getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", message());

        follow(page, "brirora://event/call-api/%2Finstall%3Ftoken%3Dfrom-page%26type%3Dweb");
        waitUntil("the page's call", () -> server.store().find("installations", "token", "from-page") != null);

        follow(page, "brirora://event/require-token");
        idleMainLooper();
        assertEquals("javascript:ws.setAuthToken('')", web(page).getLastLoadedUrl());

        follow(page, "brirora://event/close");
        idleMainLooper();
        assertTrue(help.isFinishing());
    }

    @Test
    public void searchFieldWithRecentAndHotKeywordsOpensProducts() {
        RootActivity root = openApp();
        waitUntil("hot keywords", () -> app().getKeyWords() != null);
        ((SearchView) root.findViewById(R.id.search)).setQuery("面膜", true);
        later(100);
        Intent intent = nextStartedByApp(ProductActivity.class);
        assertTrue(intent.getBooleanExtra("search", false));
        WebViewActivity results = start(ProductActivity.class, intent);
        SearchView field = results.findViewById(R.id.search);
        assertEquals("面膜", field.getQuery().toString());
        WebView page = results.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("玫瑰保湿面膜"));

        // the field's drop-down: the hot keywords, then the recent query
        field.requestFocus();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals("面膜", text(list.getChildAt(1), R.id.title));
        ArrayList<View> keyword = new ArrayList<>();
        list.getChildAt(0).findViewsWithText(keyword, "口红", View.FIND_VIEWS_WITH_TEXT);
        Object before = web(page).getLastLoadDataWithBaseURL();
        keyword.get(0).performClick();
        waitUntil("the new results", () -> web(page).getLastLoadDataWithBaseURL() != before);
        assertTrue(page(page).contains("搜索“口红”"));
    }

    @Test
    public void scannedShortJanCodeIsPaddedAndSearched() {
        RootActivity root = openApp();
        root.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(root).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4901234567"));
        later(250);
        later(100);
        assertEquals("products?q=0004901234567", nextStartedByApp(ProductActivity.class).getStringExtra("url"));
    }

    @Test
    public void offlineNoticeShowsAndThePageReloadsWhenBack() {
        openApp();
        URLRouter.getInstance().open("ui/help");
        WebViewActivity help = start(WebViewActivity.class, nextStartedByApp(WebViewActivity.class));
        WebView page = help.findViewById(R.id.main_web_view);
        page(page);
        Object loaded = web(page).getLastLoadDataWithBaseURL();
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        waitUntil("the page again", () -> web(page).getLastLoadDataWithBaseURL() != loaded);
    }

    @Test
    public void linksOutsideTheRulesAreHandledOrLeftToTheWebView() {
        RootActivity root = openApp();
        WebView home = root.findViewById(R.id.main_web_view);
        // a route of the app's scheme that no rule matches: taken, nothing opens
        assertTrue(follow(home, "brirora://nothing/here"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        // web links stay in the web view, mail goes to a mail app
        assertFalse(follow(home, "http://127.0.0.1/elsewhere"));
        installApp("com.example.mail", "com.example.mail.Compose", "邮件",
                IntentFilter.create(Intent.ACTION_SEND, "message/rfc822"));
        assertTrue(follow(home, "mailto:support@shop.example"));
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals("message/rfc822", mail.getType());
        assertEquals("support@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
