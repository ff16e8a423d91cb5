package com.zalmetra.mobileshop.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the account tests: logging in as a seed user (小美 13800000001, 阿杰 13800000002,
 * 糖糖 13800000003; password 123456), the me tab, the screens started from a screen, views found
 * by their text, and the SMS codes the stub server keeps instead of sending them.
 */
public abstract class AccountTestCase extends ServerTestCase {

    protected static final String PASSWORD = "123456";

    @Before
    public void logOut() {
        UserSession.getInstance().logout();
    }

    /** Logs in through the app's own login command. */
    protected static void logIn(String phone) {
        new UserService(RuntimeEnvironment.getApplication()).login(phone, PASSWORD);
        waitUntil("the login of " + phone, UserSession::isLoggedIn);
    }

    /** The main screen with the me tab shown. */
    protected static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_tab_me).performClick();
        idleMainLooper();
        return main;
    }

    /** The SMS code the server issued last for the phone, once there is one. */
    protected static String smsCode(String phone) {
        waitUntil("an SMS code for " + phone, () -> !server.store().where("sms_codes", "phone", phone).isEmpty());
        List<JsonObject> codes = server.store().where("sms_codes", "phone", phone);
        return Store.str(codes.get(codes.size() - 1), "code");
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

    protected static void type(Activity activity, int editId, String text) {
        ((EditText) activity.findViewById(editId)).setText(text);
    }

    protected static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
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

    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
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
