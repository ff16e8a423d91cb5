package com.zalmetra.mobileshop.messages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the message, share and web tests: a session of a seed user, a screen to start
 * others from, the screen a screen started, the rows of a list.
 */
public abstract class MessagesTestCase extends ServerTestCase {

    @Before
    public void logOut() {
        UserSession.getInstance().update(null, null);
    }

    /** Logs in as the seed user (1 小美, 2 阿杰, 3 糖糖) with a session of the stub server. */
    protected static void logIn(String userId) {
        UserSession.getInstance().update(userId, server.store().newSession(userId));
    }

    /** A plain screen that other screens are started from. */
    protected static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent of the screen started last from the given one, which must be of the given class. */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from, intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Starts the screen of the intent (created, started, resumed and visible). */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list of the screen's pull-refresh list. */
    protected static ListView list(Activity activity) {
        return ((WDPullRefreshListView) activity.findViewById(R.id.wdListView)).getListView();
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
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
