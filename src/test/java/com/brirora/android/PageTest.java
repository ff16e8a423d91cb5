/*
 * Robolectric tests for the app's page features: router links that open activities with extras,
 * and bridge events sent by pages. They also cover the search field and its drop-down, scan
 * results, the offline notice, support chat and the picture gallery. Each test acts on a WebView
 * through links, on views or through broadcasts. It then checks the activities started, the
 * dialogs shown, the messages shown, or what the app tells the page.
 */
package com.brirora.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SearchView;
import android.widget.TextView;

import com.brirora.android.activity.CategoryActivity;
import com.brirora.android.activity.ChatActivity;
import com.brirora.android.activity.NoActionBarActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.dialog.NetworkErrorDialog;
import com.brirora.android.dialog.TouchGalleryDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pages of the router rules, the page-to-app bridge, search, scan, offline notice, support chat,
 * gallery.
 */
public class PageTest extends WebShellTestCase {

    @Test
    public void routerRulesOpenPagesWithTheirExtras() {
        RootActivity root = openApp();
        ProductActivity product = openProduct(root);
        Intent intent = product.getIntent();
        // Opening a product from the home tab routes to ProductActivity with the relative URL and
        // the child and product flags set.
        assertEquals("products/1", intent.getStringExtra("url"));
        assertTrue(intent.getBooleanExtra("child", false) && intent.getBooleanExtra("product", false));
        WebView page = product.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("加入购物车"));
        assertEquals("商品详情", text(product, R.id.title));
        product.findViewById(R.id.action).performClick();
        // The title bar's share and cart buttons do not act themselves; they tell the page to run
        // its handlers.
        assertTold(page, "ws.trigger('ws.share-item')");
        product.findViewById(R.id.cart).performClick();
        assertTold(page, "ws.trigger('ws.show-cart')");

        WebView home = root.findViewById(R.id.main_web_view);
        later(1000);
        follow(home, link(page(home), "brirora://category/"));
        // The home page's category link opens CategoryActivity with a products?cat= URL and the
        // refresh flag set.
        Intent category = started(null, CategoryActivity.class);
        assertTrue(category.getStringExtra("url").startsWith("products?cat="));
        assertTrue(category.getBooleanExtra("refresh", false));
        later(1000);
        follow(home, link(page(home), "brirora://page/"));
        assertEquals("限时特惠", started(null, NoActionBarActivity.class).getStringExtra("title"));
    }

    @Test
    public void bridgeLinksDriveTheApp() {
        openApp();
        WebViewActivity help = openPage("ui/help");
        WebView page = help.findViewById(R.id.main_web_view);
        page(page);
        // The link's segments are percent-encoded; its last two, yes and no, name the page events
        // for the two buttons.
        follow(page, "brirora://event/confirm/%E5%8F%96%E6%B6%88/%E7%A1%AE%E5%AE%9A%E5%90%97%EF%BC%9F/yes/no");
        idleMainLooper();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定吗？", shadowOf(confirm).getMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        // The positive button fires the event named by the yes segment.
        assertTold(page, "ws.trigger('ws.yes')");

        follow(page, "brirora://event/message/success/%E5%B7%B2%E4%BF%9D%E5%AD%98");
        idleMainLooper();
        assertEquals("已保存", message());
        follow(page, "brirora://event/pasteboard/%E5%A5%BD%E7%89%A9");
        assertEquals("好物", help.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
        assertEquals("已复制到剪贴板", message());
        // The app performs this server call itself; the server storing an installation with the
        // token "from-page" shows that the call reached it.
        follow(page, "brirora://event/call-api/%2Finstall%3Ftoken%3Dfrom-page%26type%3Dweb");
        waitUntil("the page's call", () -> server.store().find("installations", "token", "from-page") != null);
        follow(page, "brirora://event/require-token");
        idleMainLooper();
        // Without a login in this test, the page receives an empty token.
        assertTold(page, "ws.setAuthToken('')");
        // links outside the rules: nothing matches (taken), the web's own, mail
        assertTrue(follow(page, "brirora://nothing/here"));
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(follow(page, "http://127.0.0.1/elsewhere"));
        installApp("com.example.mail", "com.example.mail.Compose", IntentFilter.create(Intent.ACTION_SEND, "message/rfc822"));
        assertTrue(follow(page, "mailto:support@shop.example"));
        assertEquals("support@shop.example", started(null, null).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(follow(page, "mailto:support@shop.example?subject=order"));
        assertEquals("support@shop.example", started(null, null).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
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
        Intent intent = started(null, ProductActivity.class);
        assertTrue(intent.getBooleanExtra("search", false));
        WebViewActivity results = start(ProductActivity.class, intent);
        SearchView field = results.findViewById(R.id.search);
        assertEquals("面膜", field.getQuery().toString());
        WebView page = results.findViewById(R.id.main_web_view);
        assertTrue(page(page).contains("玫瑰保湿面膜"));

        // the field's drop-down: the hot keywords, then the recent query
        field.requestFocus();
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.recycler_view);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        assertEquals("面膜", text(list.getChildAt(1), R.id.title));
        // The load is compared by reference, so any new load counts as new results.
        Object before = web(page).getLastLoadDataWithBaseURL();
        withText(list.getChildAt(0), "口红").performClick();
        waitUntil("the new results", () -> web(page).getLastLoadDataWithBaseURL() != before);
        assertTrue(page(page).contains("搜索“口红”"));
    }

    @Test
    public void scannedShortJanCodeIsPaddedAndSearched() {
        RootActivity root = openApp();
        root.findViewById(R.id.scan).performClick();
        Intent scan = shadowOf(root).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        // A 10-digit code is padded with leading zeros to 13 digits: "4901234567" becomes
        // "0004901234567" in the search URL.
        shadowOf(root).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4901234567"));
        later(250);
        later(100);
        assertEquals("products?q=0004901234567", started(null, ProductActivity.class).getStringExtra("url"));
    }

    @Test
    public void offlineNoticeShowsAndThePageReloadsWhenBack() {
        openApp();
        WebView page = openPage("ui/help").findViewById(R.id.main_web_view);
        page(page);
        Object loaded = web(page).getLastLoadDataWithBaseURL();
        // A connectivity broadcast marked "no connectivity" shows the offline dialog. A later
        // broadcast without that extra closes the dialog and reloads the page.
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
    public void chatSendsTextShowsProductRowsAndOpensHelp() {
        // The auto-msg extra makes the chat end with a row for that product; resolving the intent
        // checks that ChatActivity is declared.
        Intent intent = new Intent().setClassName(app(), ChatActivity.class.getName()).putExtra("auto-msg", "products/1");
        assertNotNull(app().getPackageManager().resolveActivity(intent, 0));
        ChatActivity chat = start(ChatActivity.class, intent);
        withText(chat.getWindow().getDecorView(), "在线客服");
        ViewGroup container = chat.findViewById(R.id.container);
        ListView messages = (ListView) ((ViewGroup) container.getChildAt(0)).getChildAt(0);
        int count = messages.getAdapter().getCount();
        View product = messages.getAdapter().getView(count - 1, null, messages);
        // The row's product data arrives asynchronously, so the test waits for its title.
        waitUntil("the product row", () -> "玫瑰保湿面膜 10片装".equals(text(product, R.id.title)));
        assertEquals("¥ 59.00", text(product, R.id.price));

        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("有现货吗？");
        withText(container, "发送").performClick();
        // The sent text becomes the item right after the product row.
        assertEquals("有现货吗？", ((TextView) messages.getAdapter().getView(count, null, messages)).getText().toString());
        withText(container, "+").performClick();
        later(50);
        assertEquals(View.VISIBLE, chat.findViewById(R.id.extend_menu).getVisibility());
        // The extend menu's help entry opens WebViewActivity on "help".
        withText(container, "常见问题").performClick();
        assertEquals("help", started(null, WebViewActivity.class).getStringExtra("url"));
    }

    @Test
    public void galleryShowsThePicturesFullScreen() {
        ProductActivity product = openProduct(openApp());
        TouchGalleryDialog gallery = new TouchGalleryDialog(product);
        gallery.showTouchGallery("1", List.of(server.baseUrl() + "/img/goods_1_1.png",
                server.baseUrl() + "/img/goods_1_2.png", server.baseUrl() + "/img/goods_1_3.png"));
        assertTrue(gallery.isShowing());
        View browser = gallery.findViewById(R.id.photo_browser);
        // The first argument "1" selects the second picture, so the counter reads 2/3; moving to
        // item 2 makes it 3/3, and the back key closes the dialog.
        assertEquals("2/3", text(browser, R.id.page_number));
        ((ViewPager) gallery.findViewById(R.id.photo_viewer)).setCurrentItem(2);
        assertEquals("3/3", text(browser, R.id.page_number));
        gallery.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(gallery.isShowing());
    }
}
