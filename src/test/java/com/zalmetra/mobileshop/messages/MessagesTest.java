/*
 * Covers the message screens as user 1 against the stub server. These are the message centre
 * reached from the me tab, the per-kind message lists, and the push settings screen. The lists are
 * started through the app's URL router or through the activities' own static `start` methods, from
 * a host activity the base class provides. `cell` finds a kind in the centre by its shown name,
 * and `unread` reads that cell's count badge, giving null when the badge is not visible. `readBy`
 * and `pushState` read the server's store to check what a screen sent.
 */
package com.zalmetra.mobileshop.messages;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.ArrivalGoodsMessageListActivity;
import com.zalmetra.mobileshop.activity.BonusActivity;
import com.zalmetra.mobileshop.activity.DiaryDetailActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.MessageCenterActivity;
import com.zalmetra.mobileshop.activity.NewCommentsMessageListActivity;
import com.zalmetra.mobileshop.activity.NewFansMessageListActivity;
import com.zalmetra.mobileshop.activity.NewGoodsMessageListActivity;
import com.zalmetra.mobileshop.activity.PushSettingActivity;
import com.zalmetra.mobileshop.activity.SystemMessageListActivity;
import com.zalmetra.mobileshop.protocol.entity.PushSettingItem;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.MessageCenterView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The message centre from the me tab, the lists of each kind, push settings.
 */
public class MessagesTest extends ServerTestCase {

    @Test
    public void meTabOpensTheMessageCentreAndTheSystemNotices() {
        logIn("1");
        // Set so the test can watch it being cleared once the centre has shown the messages.
        AppConfig2.getInstance().hasNewMessage = true;
        MainActivity main = meTab();
        main.findViewById(R.id.me_message).performClick();

        MessageCenterActivity centre = startNext(main, MessageCenterActivity.class);
        MessageCenterView kinds = centre.findViewById(R.id.message_center_content_view);
        waitUntil("the kinds of messages", () -> kinds.getChildCount() > 0);
        // The system-notice and fans kinds each show one unread message.
        assertEquals("1", unread(kinds, "系统通知"));
        assertEquals("1", unread(kinds, "粉丝"));
        // seen in the centre, every message counts as read
        waitUntil("the messages marked read", () -> !AppConfig2.getInstance().hasNewMessage);

        // Opening the system-notice kind starts its list.
        cell(kinds, "系统通知").performClick();
        SystemMessageListActivity notices = startNext(centre, SystemMessageListActivity.class);
        ListView rows = list(notices);
        waitUntil("the notices", () -> rows(rows) == 1);
        assertEquals("欢迎来到商城", text(row(rows, 0), R.id.message_title));
        row(rows, 0).performClick();
        // The welcome notice opens the bonus screen.
        nextStarted(notices, BonusActivity.class);
    }

    @Test
    public void readingAKindClearsItsUnreadCountOnly() {
        logIn("1");
        Activity host = launcher();
        // The comment-message list is reached through the app's own URL scheme.
        UrlRouter.open(host, "zalmetra://message/comment", false);
        NewCommentsMessageListActivity comments = startNext(host, NewCommentsMessageListActivity.class);
        ListView rows = list(comments);
        waitUntil("the comments", () -> rows(rows) == 1);
        assertEquals("阿杰", text(row(rows, 0), R.id.message_user_name));
        assertEquals("这个颜色好好看！", text(row(rows, 0), R.id.message_content));
        // Opening the list marks message 3 as read by user 1 in the store.
        waitUntil("the comments marked read", () -> readBy("3", "1"));

        // A new centre instance loads the counts again from the server.
        MessageCenterActivity centre = start(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class));
        MessageCenterView kinds = centre.findViewById(R.id.message_center_content_view);
        waitUntil("the kinds of messages", () -> kinds.getChildCount() > 0);
        // Null means the comments badge is now hidden, while the praises kind keeps its count of
        // 1.
        assertNull(unread(kinds, "评论"));
        assertEquals("1", unread(kinds, "赞"));

        row(rows, 0).performClick();
        // The comment row opens the diary it was written on, diary 1.
        assertEquals("1", nextStarted(comments, DiaryDetailActivity.class).getStringExtra("diary_id"));
    }

    @Test
    public void followBackANewFan() {
        logIn("1");
        Activity host = launcher();
        NewFansMessageListActivity.start(host);
        NewFansMessageListActivity fans = startNext(host, NewFansMessageListActivity.class);
        ListView rows = list(fans);
        waitUntil("the new fans", () -> rows(rows) == 1);
        assertEquals("糖糖", text(row(rows, 0), R.id.message_user_name));
        // The new fan, user 3, is not yet followed back, so the row offers to follow.
        assertEquals("+ 关注", text(row(rows, 0), R.id.message_follow));

        row(rows, 0).findViewById(R.id.message_follow).performClick();
        // The row is read again on each poll until its button shows "已关注".
        waitUntil("the follow", () -> "已关注".equals(text(row(rows, 0), R.id.message_follow)));
        // The stored follow from user 1 to user 3 shows the tap reached the server.
        assertFalse(server.store().where("follows", f -> f.get("user_id").getAsString().equals("1")
                && f.get("follow_user_id").getAsString().equals("3")).isEmpty());
    }

    @Test
    public void goodsMessagesOpenGoodsThatCanBeBought() {
        logIn("1");
        Activity host = launcher();
        NewGoodsMessageListActivity.start(host);
        NewGoodsMessageListActivity goods = startNext(host, NewGoodsMessageListActivity.class);
        ListView goodsRows = list(goods);
        waitUntil("the goods messages", () -> rows(goodsRows) == 1);
        row(goodsRows, 0).findViewById(R.id.message_goods).performClick();
        // The goods message opens goods 5, passed under the `good_id` extra.
        assertEquals("5", nextStarted(goods, GoodsDetailActivity.class).getStringExtra("good_id"));

        // The same host starts the arrival-notice list.
        ArrivalGoodsMessageListActivity.start(host);
        ArrivalGoodsMessageListActivity arrivals = startNext(host, ArrivalGoodsMessageListActivity.class);
        ListView arrivalRows = list(arrivals);
        waitUntil("the arrival notices", () -> rows(arrivalRows) == 1);
        // Goods 7 is in stock, so the button offers to buy.
        assertEquals("立即购买", text(row(arrivalRows, 0), R.id.message_goods_buy));
        row(arrivalRows, 0).findViewById(R.id.message_goods_buy).performClick();
        assertEquals("7", nextStarted(arrivals, GoodsDetailActivity.class).getStringExtra("good_id"));

        // sold out again: the notice stays, but buying opens nothing
        server.store().find("goods", 7).addProperty("stock", 0);
        // The stock of goods 7 is set to 0 straight in the store, and the refresh loads the
        // notices again.
        arrivals.onRefresh();
        // The notice stays, now showing "已售罄".
        waitUntil("the notices again", () -> "已售罄".equals(text(row(arrivalRows, 0), R.id.message_goods_buy)));
        row(arrivalRows, 0).findViewById(R.id.message_goods_buy).performClick();
        // Robolectric gives null here because the tap started no activity.
        assertNull(shadowOf(arrivals).getNextStartedActivity());
    }

    @Test
    public void aPushSettingTurnedOffStaysOff() {
        logIn("1");
        MessageCenterActivity centre = start(MessageCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageCenterActivity.class));
        // The centre's top-right button opens the push settings.
        centre.findViewById(R.id.top_right_text).performClick();
        Intent intent = nextStarted(centre, PushSettingActivity.class);
        PushSettingActivity settings = start(PushSettingActivity.class, intent);
        ListView rows = settings.findViewById(R.id.wdListView);
        // The adapter is checked for null because it may not be set before the load; six settings
        // are expected.
        waitUntil("the push settings", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 6);
        // Row 1 is the goods-message setting and starts switched on.
        CompoundButton goodsSwitch = row(rows, 1).findViewById(R.id.push_setting_switch);
        assertEquals("商品消息", text(row(rows, 1), R.id.push_setting_name));
        assertTrue(goodsSwitch.isChecked());

        goodsSwitch.performClick();
        // Waits until the settings have been saved and loaded again with state 0 for row 1.
        waitUntil("the setting saved and loaded again",
                () -> ((PushSettingItem) rows.getAdapter().getItem(1)).state == 0);
        // The store holds state 0 for user 1 and type 2.
        assertEquals(0, pushState("1", "2"));

        // A second instance started from the same intent must show what the server stored.
        PushSettingActivity again = start(PushSettingActivity.class, intent);
        ListView rowsAgain = again.findViewById(R.id.wdListView);
        waitUntil("the push settings", () -> rowsAgain.getAdapter() != null && rowsAgain.getAdapter().getCount() == 6);
        assertFalse(((CompoundButton) row(rowsAgain, 1).findViewById(R.id.push_setting_switch)).isChecked());
        // Only the setting turned off changed; row 0 is still on.
        assertTrue(((CompoundButton) row(rowsAgain, 0).findViewById(R.id.push_setting_switch)).isChecked());
    }

    /** The cell of a kind of message in the centre. */
    private static View cell(MessageCenterView kinds, String name) {
        // Goes over the view's direct children, skips any without a name view, and fails the test
        // with an `AssertionError` when no name matches.
        for (int i = 0; i < kinds.getChildCount(); i++) {
            View child = kinds.getChildAt(i);
            if (child.findViewById(R.id.message_type_name) != null && name.equals(text(child, R.id.message_type_name))) {
                return child;
            }
        }
        throw new AssertionError("no cell " + name);
    }

    /** The unread count a cell shows, or null when it shows none. */
    private static String unread(MessageCenterView kinds, String name) {
        View cell = cell(kinds, name);
        // The count is read only while its badge is visible.
        return cell.findViewById(R.id.message_count).getVisibility() == View.VISIBLE
                ? text(cell, R.id.message_count) : null;
    }

    private static boolean readBy(String messageId, String userId) {
        // Fails with an exception if message 3 or its `read_user_ids` is missing from the store.
        for (JsonElement reader : server.store().find("messages", messageId).getAsJsonArray("read_user_ids")) {
            if (reader.getAsString().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    private static int pushState(String userId, String typeId) {
        // Returns the state of the first stored row matching both ids.
        for (JsonObject setting : server.store().all("push_settings")) {
            if (setting.get("user_id").getAsString().equals(userId) && setting.get("type_id").getAsString().equals(typeId)) {
                return setting.get("state").getAsInt();
            }
        }
        // Returns 1 when no row matches, the opposite of the 0 a switch turned off saves.
        return 1;
    }
}
