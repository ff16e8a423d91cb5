/*
 * Robolectric tests of the web shell's start paths against the stub server, driven through
 * WebShellTestCase's helpers. Each test starts screens with start, and takes the screen the
 * previous one opened with started. It moves the main-looper clock with later, or polls with
 * waitUntil until server data has arrived. The tests cover the splash and intro before the tabs,
 * the tabs and profile panel, deep links and push taps through SchemeActivity, a clock-change
 * broadcast, and a start with the server stopped.
 */
package com.brirora.android;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabWidget;

import com.avos.avoscloud.AVInstallation;
import com.brirora.android.activity.CategoryActivity;
import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.SchemeActivity;
import com.brirora.android.activity.SplashActivity;
import com.brirora.android.dialog.NetworkErrorDialog;
import com.brirora.android.view.TabViewController;
import com.zalmetra.mobileshop.AppConfig2;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start and intro, tabs, deep link and push, clock change, an offline start. */
public class StartTest extends WebShellTestCase {

    @Test
    public void firstStartShowsTheIntroThenTheTabs() {
        // Unlike openApp, this leaves INTRO_LOADED unset, so the splash runs its first-start
        // intro.
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
        // Both the keywords and the stored router map must have loaded before the intro pager is
        // read.
        waitUntil("router map and keywords", () -> app().getKeyWords() != null
                && app().getSharedPreferences("Rakunew Router", 0).contains("router_map"));
        assertEquals(List.of("面膜", "口红", "连衣裙", "坚果", "香水"), app().getKeyWords());
        // Moves the clock 800 ms, past the splash delay, so the intro pager is up.
        later(800);
        ViewPager pager = splash.findViewById(R.id.splash_view);
        assertEquals(3, pager.getAdapter().getCount());
        // On the three-page pager, the button moves from page 0 to 1 and the text then moves to
        // the last page. There the button finishes the splash.
        splash.findViewById(R.id.intro_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        splash.findViewById(R.id.intro_text).performClick();
        assertEquals("立即进入", text(splash, R.id.intro_text));
        splash.findViewById(R.id.intro_button).performClick();
        assertTrue(splash.isFinishing());
        // started asserts that the splash's next started screen is a RootActivity and answers its
        // intent, which is then started.
        RootActivity root = start(RootActivity.class, started(splash, RootActivity.class));

        // route "event/intro" (a profile shortcut) shows the intro again, and no second start
        follow(root.findViewById(R.id.main_web_view), "brirora://event/intro");
        // The route's start comes through the application, so from is null. The init extra
        // defaults to true here, so the assertion also fails if the extra is absent.
        Intent replay = started(null, SplashActivity.class);
        assertFalse(replay.getBooleanExtra("init", true));
        SplashActivity intro = start(SplashActivity.class, replay);
        later(100);
        // A replay hides the splash layout and shows the pager at once.
        assertEquals(View.GONE, intro.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.splash_view).getVisibility());
        intro.findViewById(R.id.intro_text).performClick();
        intro.findViewById(R.id.intro_text).performClick();
        assertTrue(intro.isFinishing());
        // Leaving the replayed intro starts no screen, because the tabs are already up.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void tabsComeFromTheRouterMapAndBackTwiceQuits() {
        // an installed version below the server's is offered the update
        shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).versionCode = 0;
        RootActivity root = openApp();
        waitUntil("the update offer", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        // Declining the offer lets the tab checks go on under it.
        offer.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        assertEquals(4, tabs.getTabCount());
        assertEquals("购物车", text(tabs.getChildTabViewAt(2), R.id.tab_label));
        WebView home = root.findViewById(R.id.main_web_view);
        assertTrue(page(home).contains("全部商品"));
        assertTrue(web(home).getLastLoadDataWithBaseURL().baseUrl.endsWith("/ui/home"));
        loaded(home);
        // The wait compares by reference, so a new load with the same HTML still ends it.
        Object before = web(home).getLastLoadDataWithBaseURL();
        ((TabViewController) home.getParent()).onRefreshStarted(home);
        waitUntil("the pulled page", () -> web(home).getLastLoadDataWithBaseURL() != before);

        // the native profile panel: user header and the router map's shortcuts
        tabs.getChildTabViewAt(3).performClick();
        later(300);
        assertEquals(View.VISIBLE, root.findViewById(R.id.profile_view).getVisibility());
        assertEquals("注册 / 登录", text(root, R.id.user_name));
        GridView grid = root.findViewById(R.id.enters);
        // Cell 5 comes from the router map's shortcuts, and it is the intro entry that route
        // event/intro opens.
        assertEquals("新手引导", text(grid.getAdapter().getView(5, null, grid), R.id.enter_label));
        root.findViewById(R.id.user_info).performClick();
        idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        tabs.getChildTabViewAt(0).performClick();
        // Coming back to the home tab hands the page this javascript: URL last.
        assertTold(home, "ws.trigger('ws.resume')");
        // The first back press only shows the toast, and the second finishes the root.
        root.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void deepLinkAndPushTapOpenTheirPages() {
        // on an install never started, the bundled router map routes the link
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("brirora://product/products%2F2"));
        // Resolving through the package manager checks that the manifest's filter takes the
        // scheme.
        ResolveInfo handler = app().getPackageManager().queryIntentActivities(view, 0).get(0);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        SchemeActivity scheme = start(SchemeActivity.class, view);
        assertTrue(scheme.isFinishing());
        RootActivity root = start(RootActivity.class, started(scheme, RootActivity.class));
        // The router starts the product page through the application, hence null.
        assertEquals("products/2", started(null, ProductActivity.class).getStringExtra("url"));
        // and gives the profile tab the server's cells: no 我的收藏, which the server has no page for
        ((TabWidget) root.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
        later(300);
        GridView grid = root.findViewById(R.id.enters);
        assertEquals("收货地址", text(grid.getAdapter().getView(1, null, grid), R.id.enter_label));

        // the tabs registered the device for push: POST /install with LeanCloud's id
        String id = AVInstallation.getCurrentInstallation().getInstallationId();
        // Polls the server store until the installation posted with LeanCloud's id appears.
        waitUntil("the installation", () -> server.store().find("installations", "token", id) != null);
        assertEquals("android", server.store().find("installations", "token", id).get("type").getAsString());

        // with the tabs up, a push tap is routed in place
        later(1000);
        // A push tap arrives as a SchemeActivity intent with type push, and its url is routed
        // while the root stays up.
        start(SchemeActivity.class, new Intent(root, SchemeActivity.class).putExtra("type", "push")
                .putExtra("title", "上新").putExtra("url", "brirora://ui/categories"));
        later(500);
        assertEquals("categories", started(null, CategoryActivity.class).getStringExtra("url"));
    }

    @Test
    public void clockChangeReloadsTheTimedConfig() {
        // Changes the server's startup config, then broadcasts a time change. The wait passes once
        // AppConfig2 has fetched the new value of 3.
        server.store().object("startup").addProperty("single_goods_max_num", 3);
        app().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        waitUntil("the config again", () -> AppConfig2.getInstance().singleGoodsMaxNum == 3);
    }

    @Test
    public void offlineStartShowsTheNetworkNotice() {
        // With the server stopped, every request of this start fails.
        server.stop();
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        later(800);
        // As in the replay, two clicks on the intro text leave the intro and start the root.
        splash.findViewById(R.id.intro_text).performClick();
        splash.findViewById(R.id.intro_text).performClick();
        RootActivity root = start(RootActivity.class, started(splash, RootActivity.class));
        waitUntil("the network notice", () -> ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // The four tabs are still built while the network notice shows.
        assertEquals(4, ((TabWidget) root.findViewById(android.R.id.tabs)).getTabCount());
    }
}
