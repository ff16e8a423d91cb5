/*
 * Tests following from user 1's own page against the stub server. It first follows back a fan from
 * the fans list, then unfollows someone on the follows list. Each time it waits for the row's
 * button text to change, then checks the `follows` collection in the server's store. Two static
 * helpers are also used by the other tests in this package: `personIntent` builds the person-page
 * intent, and `following` tells whether one user follows another in the store.
 */
package com.zalmetra.mobileshop.community;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.FansListActivity;
import com.zalmetra.mobileshop.activity.FollowListActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From one's own page, follow back a fan, then unfollow someone on the follows list.
 */
public class FollowsTest extends ServerTestCase {

    @Test
    public void followBackAFanAndUnfollowAFollowedUser() {
        logIn("1");
        PersonDetailActivity page = start(PersonDetailActivity.class, personIntent("1"));
        TextView fans = page.findViewById(R.id.person_detail_user_fans_num);
        // User 1's page shows one fan once loaded.
        waitUntil("the page", () -> "1".contentEquals(fans.getText()));

        fans.performClick();
        FansListActivity fansList = startNext(page, FansListActivity.class);
        ListView fanRows = list(fansList);
        waitUntil("the fans", () -> rows(fanRows) == 1);
        assertEquals("我的粉丝", text(fansList, R.id.top_view_text));
        TextView followBack = row(fanRows, 0).findViewById(R.id.follow_item_button);
        // The only fan is user 3, not yet followed back, so the button offers to follow.
        assertEquals("+ 关注", followBack.getText().toString());
        followBack.performClick();
        // The row's button is looked up again on each poll rather than reusing `followBack`.
        waitUntil("the follow", () -> "已关注".contentEquals(
                ((TextView) row(fanRows, 0).findViewById(R.id.follow_item_button)).getText()));
        assertTrue(following("1", "3"));

        page.findViewById(R.id.person_detail_user_follow_num).performClick();
        // The follows list is started by hand from the captured intent, after checking it carries
        // the page owner's id.
        Intent intent = nextStarted(page, FollowListActivity.class);
        assertEquals("1", intent.getStringExtra("user_id"));
        FollowListActivity follows = start(FollowListActivity.class, intent);
        ListView followRows = list(follows);
        // Two followed users: user 3, just added, and user 2.
        waitUntil("the follows", () -> rows(followRows) == 2);
        // the latest followed first: 糖糖 (3), then 阿杰 (2)
        assertEquals("阿杰", text(row(followRows, 1), R.id.follow_item_name));
        TextView unfollow = row(followRows, 1).findViewById(R.id.follow_item_button);
        unfollow.performClick();
        // The same button view flips back to the follow offer once the unfollow is done.
        waitUntil("the unfollow", () -> "+ 关注".contentEquals(unfollow.getText()));
        assertFalse(following("1", "2"));
    }

    static Intent personIntent(String userId) {
        // The person page reads the user to show from the `dst_user_id` extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonDetailActivity.class);
        intent.putExtra("dst_user_id", userId);
        return intent;
    }

    static boolean following(String userId, String targetId) {
        // True when at least one stored follow links the two ids, both compared as strings.
        return !server.store().where("follows", f -> f.get("user_id").getAsString().equals(userId)
                && f.get("follow_user_id").getAsString().equals(targetId)).isEmpty();
    }
}
