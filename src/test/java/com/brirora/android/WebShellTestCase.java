package com.brirora.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.android.activity.ProductActivity;
import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.SplashActivity;
import com.brirora.android.activity.WebViewActivity;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.URLRouter;
import com.zalmetra.mobileshop.ServerTestCase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the web shell's tests: starts, screens, what a web view was handed, links followed. */
public abstract class WebShellTestCase extends ServerTestCase {

    /** The test's screens, closed after it so that none hears the next test's events. */
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    @After
    public void closeScreens() {
        UserData.getInstance().cancelTimer();
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        screens.clear();
    }

    protected static Application app() {
        return (Application) RuntimeEnvironment.getApplication();
    }

    /** Lets the main thread's clock run on. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** The screen started last from the activity, or by the app (router) when from is null. */
    protected static Intent started(Activity from, Class<? extends Activity> screen) {
        Intent intent = from == null ? shadowOf(app()).getNextStartedActivity() : shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** The web shell's launcher intent, as the home screen finds it in the manifest. */
    protected static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : app().getPackageManager().queryIntentActivities(main, 0)) {
            if (info.activityInfo.name.equals(SplashActivity.class.getName())) {
                return main.setClassName(app(), info.activityInfo.name);
            }
        }
        throw new AssertionError("no launcher SplashActivity");
    }

    /** Opens the app from the launcher on a later run (intro seen): splash, router map, tabs. */
    protected static RootActivity openApp() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("INTRO_LOADED", true).commit();
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        waitUntil("the router map", () -> app().getSharedPreferences("Rakunew Router", 0).contains("router_map"));
        later(800);
        RootActivity root = start(RootActivity.class, started(splash, RootActivity.class));
        later(200);
        return root;
    }

    /** A page that the router opens in a WebViewActivity, e.g. "ui/help". */
    protected static WebViewActivity openPage(String route) {
        URLRouter.getInstance().open(route);
        return start(WebViewActivity.class, started(null, WebViewActivity.class));
    }

    /** The product page that the home tab's first product link opens. */
    protected static ProductActivity openProduct(RootActivity root) {
        WebView home = root.findViewById(R.id.main_web_view);
        assertTrue(follow(home, link(page(home), "brirora://product/")));
        return start(ProductActivity.class, started(null, ProductActivity.class));
    }

    /** Another app's activity on the device, taking the filter's intents. */
    protected static void installApp(String packageName, String activity, IntentFilter filter) {
        ComponentName name = new ComponentName(packageName, activity);
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(name);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(name, filter);
    }

    /**
     * Logs in on the sheet that the page's route "event/auth" opens: the phone number, then the
     * SMS code the server sent (or the wrong one given). Answers the sheet.
     */
    protected static Dialog logInByPhone(WebView page, String phone, String wrongCode) {
        follow(page, "brirora://event/auth");
        idleMainLooper();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.auth_phone).performClick();
        ((EditText) sheet.findViewById(R.id.phone_number)).setText(phone);
        sheet.findViewById(R.id.phone_number_next).performClick();
        waitUntil("the SMS code", () -> sheet.findViewById(R.id.sms_code_layout).getVisibility() == View.VISIBLE);
        String code = server.store().object("sms_codes").get(phone).getAsString();
        ((EditText) sheet.findViewById(R.id.sms_code)).setText(wrongCode == null ? code : wrongCode);
        sheet.findViewById(R.id.confirm).performClick();
        if (wrongCode == null) {
            waitUntil("the login", () -> UserData.getInstance().isLogin());
        }
        return sheet;
    }

    protected static ShadowWebView web(WebView webView) {
        return shadowOf(webView);
    }

    /** Waits for the page the web view is given and answers its HTML. */
    protected static String page(WebView webView) {
        waitUntil("a page", () -> web(webView).getLastLoadDataWithBaseURL() != null);
        return web(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The page's engine reports the page loaded (progress 100). */
    protected static void loaded(WebView webView) {
        page(webView);
        web(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    /** The page follows a link, as its WebViewClient is told; true when the app took it. */
    protected static boolean follow(WebView webView, String url) {
        return web(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The page's first link that starts with the prefix. */
    protected static String link(String html, String prefix) {
        int at = html.indexOf("href=\"" + prefix) + 6;
        assertTrue("no link " + prefix, at >= 6);
        return html.substring(at, html.indexOf('"', at));
    }

    /** The page was handed this javascript: URL last. */
    protected static void assertTold(WebView webView, String javascript) {
        assertEquals("javascript:" + javascript, web(webView).getLastLoadedUrl());
    }

    protected static void waitForMessage(String text) {
        waitUntil("the message " + text, () -> text.equals(message()));
    }

    /** The message MessageCenter showed last (a toast with its own view), or null. */
    protected static String message() {
        idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : text(toast.getView(), R.id.message_layout_msg_text);
    }

    /** The text of the view of the id in a view or an activity. */
    protected static String text(Object in, int id) {
        View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    /** The first view under the root that shows the text. */
    protected static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("nothing shows " + text, !found.isEmpty());
        return found.get(0);
    }
}
