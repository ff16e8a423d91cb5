package com.brirora.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.preference.PreferenceManager;

import com.brirora.android.activity.RootActivity;
import com.brirora.android.activity.SplashActivity;
import com.brirora.android.datasource.UserData;
import com.zalmetra.mobileshop.ServerTestCase;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the web shell's tests: the launcher's start, the screen a screen started, what a web
 * view was handed (pages and javascript: URLs) and the links a page follows.
 */
public abstract class WebShellTestCase extends ServerTestCase {

    /** The screens of the test, closed after it so that none of them hears the next test's events. */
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

    /** The message MessageCenter shows last (its own toast view), or null. */
    protected static String message() {
        idleMainLooper();
        Toast toast = ShadowToast.getLatestToast();
        return toast == null || toast.getView() == null ? null : text(toast.getView(), R.id.message_layout_msg_text);
    }

    /** Another app on the device: an activity with its label, taking the intents of the filter. */
    protected static void installApp(String packageName, String activity, String label, IntentFilter filter) {
        ComponentName name = new ComponentName(packageName, activity);
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        pm.addActivityIfNotPresent(name).nonLocalizedLabel = label;
        pm.addIntentFilterForActivity(name, filter);
    }

    /**
     * Logs in on the login sheet that the page's route "event/auth" opens: the phone number, then
     * the SMS code the server sent (or the given wrong one). Answers the sheet.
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

    /** The page's engine tells the app that the page is loaded (progress 100). */
    protected static void loaded(WebView webView) {
        page(webView);
        web(webView).getWebChromeClient().onProgressChanged(webView, 100);
    }

    /** Lets the main thread's clock run on, running what falls due. */
    protected static void later(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The launcher's intent of the web shell, as the home screen finds it in the manifest. */
    protected static Intent launcherIntent() {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        for (ResolveInfo info : found) {
            if (info.activityInfo.name.endsWith(".activity.SplashActivity")) {
                return new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name);
            }
        }
        throw new AssertionError("no SplashActivity launcher in " + found.size() + " launchers");
    }

    /** The intent of the screen started last from the given one, of the given class (null: any app's). */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        if (screen != null) {
            assertEquals(screen.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    /** The intent of the screen started last through the application (router, receivers). */
    protected static Intent nextStartedByApp(Class<? extends Activity> screen) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started by the app", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen of the intent (created, started, resumed and visible). */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    protected static ShadowWebView web(WebView webView) {
        return shadowOf(webView);
    }

    /** Waits for the page the web view is given and answers its HTML. */
    protected static String page(WebView webView) {
        waitUntil("a page in the web view", () -> web(webView).getLastLoadDataWithBaseURL() != null);
        return web(webView).getLastLoadDataWithBaseURL().data;
    }

    /** The first link of the page that starts with the prefix (e.g. "brirora://product/"). */
    protected static String link(String html, String prefix) {
        int at = html.indexOf("href=\"" + prefix);
        assertTrue("no link " + prefix + " in the page", at >= 0);
        at += 6;
        return html.substring(at, html.indexOf('"', at)).replace("&amp;", "&");
    }

    /**
     * Opens the app from the launcher on a later run (the intro already seen): the splash loads the
     * router map and goes on to the tabs.
     */
    protected static RootActivity openApp() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("INTRO_LOADED", true).commit();
        SplashActivity splash = start(SplashActivity.class, launcherIntent());
        waitUntil("the router map", () -> RuntimeEnvironment.getApplication()
                .getSharedPreferences("Rakunew Router", 0).contains("router_map"));
        later(800);
        RootActivity root = start(RootActivity.class, nextStarted(splash, RootActivity.class));
        later(200);
        return root;
    }

    /** The page follows a link, as its WebViewClient is told; true when the app took it. */
    protected static boolean follow(WebView webView, String url) {
        return web(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The view under the root that shows the text. */
    protected static View withText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertTrue("no view shows " + text, !found.isEmpty());
        return found.get(0);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
