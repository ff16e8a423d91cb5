package com.zalmetra.mobileshop;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brirora.android.utils.AppUpdater;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import de.greenrobot.event.EventBus;
import stubserver.ShopServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests that run the app against the stub shop server. Every test gets a new server
 * on a free loopback port, started by the test's application before the app's own start-up, with
 * the app's host settings pointed at it, so no request of the app leaves this machine, not even
 * the ones it makes while starting. The helpers: logging in as a seed user (1 小美 13800000001,
 * 2 阿杰 13800000002, 3 糖糖 13800000003; password 123456), the screens started from a screen,
 * views found by their text, the rows of a list, a command run as the logged-in user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServerTestCase.TestApp.class)
public abstract class ServerTestCase {

    /** How long {@link #waitUntil} waits for the server's answers. */
    private static final long WAIT_MS = 10000;

    protected static final String PASSWORD = "123456";

    /** The stub server of the running test. */
    protected static ShopServer server;

    /**
     * The app (ZalmetraApp), started after the stub server and the host settings, with a new
     * default event bus, update check and clock as a new process has: no screen of an earlier test
     * hears this one's events, each run asks for an update once, and no time machine is set.
     */
    public static class TestApp extends ZalmetraApp {
        @Override
        public void onCreate() {
            try {
                server = ShopServer.start(0);
                Field bus = EventBus.class.getDeclaredField("defaultInstance");
                bus.setAccessible(true);
                bus.set(null, null);
                Field updater = AppUpdater.class.getDeclaredField("sInstance");
                updater.setAccessible(true);
                updater.set(null, null);
                AppConfig.DEVELOP_TIME_MACHINE = 0;
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("the test app did not start", e);
            }
            useServer(this, server.baseUrl());
            super.onCreate();
        }
    }

    /**
     * Points the app's host settings at the server: AppConfig's hosts and protocol, the same saved
     * under DevelopSettingActivity's keys (which AppConfig.init reads at start), and the web
     * shell's saved base URL (APIClient).
     */
    static void useServer(Application app, String baseUrl) {
        String host = baseUrl.replaceFirst("^https?://", "");
        AppConfig.API_HOST = AppConfig.WEB_HOST = AppConfig.API_SITE_HOME = host;
        AppConfig.PROTOCOL_HTTP = "http";
        AppPrefs.init(app);
        AppPrefs.putString("develop_network_host", host);
        AppPrefs.putString("develop_network_web_host", host);
        AppPrefs.putString("develop_network_api_host", host);
        AppPrefs.putString("develop_http_protocol", "http");
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("BRIRORA_BASE_URL", baseUrl).commit();
    }

    @After
    public void stopServer() {
        // WeChat counts as not installed again (LoginRegisterTest and ShareTest install it)
        WXAPIFactory.setWXAppInstalled(false);
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** Runs what is due on the main thread (AQuery hands its answers over to it). */
    protected static void idleMainLooper() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main thread's tasks until the condition holds; fails after {@value #WAIT_MS} ms.
     */
    protected static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (true) {
            idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                fail("interrupted waiting for " + what);
            }
        }
    }

    /** Logs in as a seed user through the app's own login command. */
    protected static void logIn(String userId) {
        String phone = Store.str(server.store().user(userId), "phone");
        new UserService(RuntimeEnvironment.getApplication()).login(phone, PASSWORD);
        waitUntil("the login of " + phone, UserSession::isLoggedIn);
    }

    /**
     * Runs a command of the stub server as the logged-in user (as the app would) and gives its
     * answer {"error_code", "error_desc", "data"}.
     */
    protected static JsonObject api(String cmd, String... namesAndValues) {
        try {
            StringBuilder form = new StringBuilder("sid=").append(UserSession.getInstance().getToken());
            for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
                form.append('&').append(namesAndValues[i]).append('=')
                        .append(URLEncoder.encode(namesAndValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + "/api/" + cmd).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Places an order of one goods, paid with Alipay, to the default address; gives its id. */
    protected static String placeOrder(String goodsId, int count) {
        JsonObject answer = api("Order.buyNow", "goods_id", goodsId, "buy_count", String.valueOf(count), "pay_id", "1");
        assertEquals(answer.toString(), 0, answer.get("error_code").getAsInt());
        return answer.getAsJsonObject("data").get("order_id").getAsString();
    }

    /** Starts the screen (created, started, resumed and visible). */
    protected static <T extends Activity> T start(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** A plain screen that other screens are started from. */
    protected static Activity launcher() {
        return start(Activity.class);
    }

    /** The main screen with the me tab shown. */
    protected static MainActivity meTab() {
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tab_me);
        return main;
    }

    /** Waits for the next screen started from the activity, which must be of the given class. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        waitUntil("a screen started from " + from.getClass().getSimpleName(),
                () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen of the intent as the system does: with a copy of the intent made through a Parcel. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            Intent copy = Intent.CREATOR.createFromParcel(parcel);
            copy.setExtrasClassLoader(screen.getClassLoader());
            return Robolectric.buildActivity(screen, copy).setup().get();
        } finally {
            parcel.recycle();
        }
    }

    /** The screen that from starts next, started. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        return start(screen, nextStarted(from, screen));
    }

    protected static void type(Activity activity, int editId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown view whose text is text, or null. */
    protected static TextView findText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText()) && root.isShown()) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown view of the screen whose text is text (lists laid out first, so that their rows are there), or null. */
    protected static TextView findText(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 4000);
        return findText(decor, text);
    }

    /** Waits until a view with the text shows, then taps it (or the row it is in). */
    protected static void tapText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> findText(activity, text) != null);
        // the view with the listener: the text itself, the row around it, or the list the row is in
        View view = findText(activity, text);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                idleMainLooper();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        idleMainLooper();
    }

    /** The list of the screen's pull-refresh list (R.id.wdListView). */
    protected static ListView list(Activity activity) {
        return list(activity, R.id.wdListView);
    }

    protected static ListView list(Activity activity, int id) {
        return ((WDPullRefreshListView) activity.findViewById(id)).getListView();
    }

    /** The adapter of a list, without its header and footer views. */
    @SuppressWarnings("unchecked")
    protected static <T extends ListAdapter> T adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The rows of a list beside its header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Lays the list out again so that its rows are views that can be tapped; the row at position. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }
}
