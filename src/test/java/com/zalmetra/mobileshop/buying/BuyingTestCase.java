package com.zalmetra.mobileshop.buying;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the buying tests: a session of a seed user, the screens started from a screen,
 * views found by their text, list rows that can be tapped.
 */
public abstract class BuyingTestCase extends ServerTestCase {

    @Before
    public void logOut() {
        UserSession.getInstance().update(null, null);
    }

    /** Logs in as a seed user (1 小美: a default address, two orders, two coupons) on the stub server. */
    protected static void logIn(String userId) {
        UserSession.getInstance().update(userId, server.store().newSession(userId));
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

    /** The rows of a list beside its header and footer views. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Lays the list out again so that its rows are views that can be tapped. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        View row = list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
        assertNotNull("no row " + position, row);
        return row;
    }
}
