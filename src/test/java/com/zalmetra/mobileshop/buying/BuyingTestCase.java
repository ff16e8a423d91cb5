package com.zalmetra.mobileshop.buying;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;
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

    protected static TextView findText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** For debugging: the texts of the view tree. */
    protected static void dump(View root, String indent) {
        String text = root instanceof TextView ? " \"" + ((TextView) root).getText() + "\"" : "";
        System.out.println(indent + root.getClass().getSimpleName() + text + (root.isShown() ? "" : " (hidden)"));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                dump(((ViewGroup) root).getChildAt(i), indent + "  ");
            }
        }
    }

    /** Waits until a view with the text shows, then taps it. */
    protected static void tapText(Activity activity, String text) {
        waitUntil("\"" + text + "\" on " + activity.getClass().getSimpleName(), () -> findText(activity, text) != null);
        findText(activity, text).performClick();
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
