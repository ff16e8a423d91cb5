package com.brirora.android;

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

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1 start and intro, W2 tabs, W12 deep links and push registration, an offline start. */
public class StartTest extends WebShellTestCase {

    @Test
    public void firstStartShowsTheIntroThenTheTabs() {
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.splash_layout).getVisibility());
        waitUntil("router map and keywords", () -> app().getKeyWords() != null
                && app().getSharedPreferences("Rakunew Router", 0).contains("router_map"));
        assertEquals(List.of("面膜", "口红", "连衣裙", "坚果", "香水"), app().getKeyWords());

        later(800);
        ViewPager pager = splash.findViewById(R.id.splash_view);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(3, pager.getAdapter().getCount());
        splash.findViewById(R.id.intro_button).performClick();
        assertEquals(1, pager.getCurrentItem());
        splash.findViewById(R.id.intro_text).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("立即进入", text(splash, R.id.intro_text));
        splash.findViewById(R.id.intro_button).performClick();
        assertTrue(splash.isFinishing());
        RootActivity root = start(RootActivity.class, nextStarted(splash, RootActivity.class));

        // the profile tab's route "event/intro" shows the intro again, without a second start
        later(200);
        follow(root.findViewById(R.id.main_web_view), "brirora://event/intro");
        Intent replay = nextStartedByApp(SplashActivity.class);
        assertFalse(replay.getBooleanExtra("init", true));
        SplashActivity intro = start(SplashActivity.class, replay);
        later(100);
        assertEquals(View.GONE, intro.findViewById(R.id.splash_layout).getVisibility());
        assertEquals(View.VISIBLE, intro.findViewById(R.id.splash_view).getVisibility());
        intro.findViewById(R.id.intro_text).performClick();
        intro.findViewById(R.id.intro_text).performClick();
        assertTrue(intro.isFinishing());
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void tabsComeFromTheRouterMapAndBackTwiceQuits() {
        RootActivity root = openApp();
        TabWidget tabs = root.findViewById(android.R.id.tabs);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            labels.add(text(tabs.getChildTabViewAt(i), R.id.tab_label));
        }
        assertEquals(List.of("首页", "分类", "购物车", "我的"), labels);
        WebView home = root.findViewById(R.id.main_web_view);
        assertTrue(page(home).contains("全部商品"));
        assertTrue(web(home).getLastLoadDataWithBaseURL().baseUrl.endsWith("/ui/home"));
        loaded(home);

        // pull to refresh loads the page again
        Object before = web(home).getLastLoadDataWithBaseURL();
        ((TabViewController) home.getParent()).onRefreshStarted(home);
        waitUntil("the page again", () -> web(home).getLastLoadDataWithBaseURL() != before);

        // the profile panel: user header and the router map's shortcuts
        tabs.getChildTabViewAt(3).performClick();
        later(300);
        View profile = root.findViewById(R.id.profile_view);
        assertEquals(View.VISIBLE, profile.getVisibility());
        assertEquals("注册 / 登录", text(profile, R.id.user_name));
        GridView grid = profile.findViewById(R.id.enters);
        assertEquals("新手引导", text(grid.getAdapter().getView(5, null, grid), R.id.enter_label));
        profile.findViewById(R.id.user_info).performClick();
        idleMainLooper();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // back on a loaded web tab the page is told to resume
        tabs.getChildTabViewAt(0).performClick();
        assertEquals("javascript:ws.trigger('ws.resume')", web(home).getLastLoadedUrl());

        root.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
        root.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void deepLinkAndPushTapOpenTheirPages() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("brirora://ui/products%2F2"));
        ResolveInfo handler = app().getPackageManager().queryIntentActivities(view, 0).get(0);
        view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        SchemeActivity scheme = start(SchemeActivity.class, view);
        assertTrue(scheme.isFinishing());
        RootActivity root = start(RootActivity.class, nextStarted(scheme, RootActivity.class));
        assertEquals("products/2", nextStartedByApp(ProductActivity.class).getStringExtra("url"));

        // the tabs registered the device for push: POST /install with LeanCloud's id
        String id = AVInstallation.getCurrentInstallation().getInstallationId();
        waitUntil("the installation", () -> server.store().find("installations", "token", id) != null);
        assertEquals("android", server.store().find("installations", "token", id).get("type").getAsString());

        // with the tabs loaded, a push tap is routed in place
        later(1000);
        Intent push = new Intent(root, SchemeActivity.class).putExtra("type", "push")
                .putExtra("title", "上新").putExtra("url", "brirora://ui/categories");
        start(SchemeActivity.class, push);
        later(500);
        assertEquals("categories", nextStartedByApp(CategoryActivity.class).getStringExtra("url"));
    }

    @Test
    public void offlineStartShowsTheNetworkNotice() {
        server.stop();
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        later(800);
        splash.findViewById(R.id.intro_text).performClick();
        splash.findViewById(R.id.intro_text).performClick();
        RootActivity root = start(RootActivity.class, nextStarted(splash, RootActivity.class));
        waitUntil("the network notice", () -> ShadowDialog.getLatestDialog() instanceof NetworkErrorDialog
                && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(4, ((TabWidget) root.findViewById(android.R.id.tabs)).getTabCount());
    }
}
