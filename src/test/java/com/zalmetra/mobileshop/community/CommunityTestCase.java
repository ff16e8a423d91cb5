package com.zalmetra.mobileshop.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Before;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Helpers of the community tests: a session of a seed user, the screen a screen started, the
 * rows of a pull-refresh list.
 */
public abstract class CommunityTestCase extends ServerTestCase {

    @Before
    public void logOut() {
        UserSession.getInstance().update(null, null);
    }

    /** Logs in as the seed user (1 小美, 2 阿杰, 3 糖糖) with a session of the stub server. */
    protected static void logIn(String userId) {
        UserSession.getInstance().update(userId, server.store().newSession(userId));
    }

    /** The intent of the next screen of the given class that from started (others are passed over). */
    protected static Intent nextStarted(Activity from, Class<? extends Activity> screen) {
        Intent intent;
        do {
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && !screen.getName().equals(intent.getComponent().getClassName()));
        assertNotNull(screen.getSimpleName() + " not started from " + from, intent);
        return intent;
    }

    /** Starts the screen of the intent (created, started, resumed and visible). */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The list of the screen's pull-refresh list (R.id.wdListView). */
    protected static ListView list(Activity activity) {
        return list(activity, R.id.wdListView);
    }

    protected static ListView list(Activity activity, int id) {
        return ((WDPullRefreshListView) activity.findViewById(id)).getListView();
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
}
