/*
 * Tests the favourites screen against the stub server. Opening it while logged out goes first
 * through the login screen; after login the account's two favourites load, newest first. Clicking
 * a row opens the goods detail, and cancelling goes through a menu from a long click on the row.
 * The second test cancels both rows back to back and checks that the list and the store both end
 * empty.
 */
package com.zalmetra.mobileshop.account;

import android.content.Intent;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CollectionActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.LoginRegisterActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The favourites ask for a login first; then the list of 小美's favourites, open one, and
 * cancel one from the row's menu.
 */
public class CollectionTest extends ServerTestCase {

    @Test
    public void favouritesAfterLoggingIn() {
        // No logIn call here, so the first tap on favourites lands on the login screen instead.
        MainActivity main = meTab();
        tap(main, R.id.me_collection);
        LoginRegisterActivity login = startNext(main, LoginRegisterActivity.class);
        type(login, R.id.login_name, "13800000001");
        type(login, R.id.login_password, PASSWORD);
        tap(login, R.id.login_login);
        waitUntil("the login", login::isFinishing);

        // After the login finishes, the same tap opens the favourites screen.
        tap(main, R.id.me_collection);
        CollectionActivity collection = startNext(main, CollectionActivity.class);
        // The rows live in the inner ListView of the pull-refresh wrapper.
        ListView list = ((WDPullRefreshListView) collection.findViewById(R.id.wdListView)).getListView();
        waitUntil("the favourites", () -> rows(list) == 2);
        // the newest first
        assertEquals("晨露淡香水 50ml", name(list, 0));
        assertEquals("丝绒哑光口红", name(list, 1));

        row(list, 0).performClick();
        Intent goods = nextStarted(collection, GoodsDetailActivity.class);
        // The row click passes the goods id as a string extra.
        assertEquals("5", goods.getStringExtra("good_id"));

        // Cancels the older favourite, row 1, so the newer one must be left alone at row 0.
        cancel(list, 1);
        waitUntil("the favourite cancelled", () -> rows(list) == 1);
        assertEquals("晨露淡香水 50ml", name(list, 0));
        // The store is counted by the session's user id, since the login, not the test, chose the
        // account.
        assertEquals(1, server.store().where("collects", "user_id", UserSession.getInstance().getUserId()).size());
        assertFalse(collection.isFinishing());
    }

    @Test
    public void twoFavouritesCancelledBeforeTheirAnswersAreBothDropped() {
        logIn("1");
        CollectionActivity collection = start(CollectionActivity.class);
        ListView list = ((WDPullRefreshListView) collection.findViewById(R.id.wdListView)).getListView();
        waitUntil("the favourites", () -> rows(list) == 2);
        // No wait separates the two cancels, so the second still uses position 1 while both rows
        // are shown.
        cancel(list, 0);
        cancel(list, 1);
        waitUntil("both favourites cancelled", () -> rows(list) == 0);
        assertEquals(0, server.store().where("collects", "user_id", "1").size());
    }

    /**
     * A long click opens a dialog with a list of actions, and its first item is the cancel action.
     */
    private static void cancel(ListView list, int position) {
        row(list, position).performLongClick();
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview)).performItemClick(0);
    }

    private static String name(ListView list, int position) {
        return text(row(list, position), R.id.collection_item_name);
    }
}
