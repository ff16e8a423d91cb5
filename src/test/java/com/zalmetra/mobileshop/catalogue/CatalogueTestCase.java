package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;

import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the catalogue tests: a screen to start others from, the screen a screen started, a
 * session of a seed user, the rows of a list.
 */
public abstract class CatalogueTestCase extends ServerTestCase {

    @Before
    public void logOut() {
        UserSession.getInstance().update(null, null);
    }

    /** Logs in as a seed user (1 小美, 2 阿杰, 3 糖糖) with a session of the stub server. */
    protected static void logIn(String userId) {
        UserSession.getInstance().update(userId, server.store().newSession(userId));
    }

    /** A plain screen that other screens are started from. */
    protected static Activity launcher() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The intent of the screen from started last, which must be of the given class. */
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

    /** The screen that from started last, started. */
    protected static <T extends Activity> T startNext(Activity from, Class<T> screen) {
        return start(screen, nextStarted(from, screen));
    }

    /** The adapter of a list, without its header and footer views. */
    @SuppressWarnings("unchecked")
    protected static <T extends ListAdapter> T adapter(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return (T) (adapter instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
    }

    /** The list of a pull-refresh list view. */
    protected static ListView list(Activity activity, int id) {
        return ((WDPullRefreshListView) activity.findViewById(id)).getListView();
    }

    /** Lays the list out so that its rows are views that can be tapped; the row at position. */
    protected static View row(ListView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 4000);
        return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
    }
}
