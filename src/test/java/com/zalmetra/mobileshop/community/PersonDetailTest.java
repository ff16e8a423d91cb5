/*
 * Opens user 2's page as user 1 and exercises follow toggling, the diaries grid and the topics
 * list. The first test expects user 1 to already follow user 2 in the stored data, toggles the
 * follow off and back on, and ends with the follow stored again. It then opens a diary and a
 * topic, checking only the ids the started intents carry. The second test makes
 * `/api/User.getDetail` fail and checks that a tap on the follow button leaves the stored follow
 * as it was.
 */
package com.zalmetra.mobileshop.community;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.DiaryDetailActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.activity.TopicDetailActivity;
import com.zalmetra.mobileshop.activity.TopicFavListActivity;

import stubserver.ShopServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Another user's page shows their topics and posts; follow and unfollow
 * them; open a post and a topic.
 */
public class PersonDetailTest extends ServerTestCase {

    @Test
    public void anotherUsersTopicsPostsAndFollow() {
        logIn("1");
        PersonDetailActivity page = start(PersonDetailActivity.class, FollowsTest.personIntent("2"));
        TextView follow = page.findViewById(R.id.person_follow_btn);
        // "已关注" on load shows user 1 already follows user 2.
        waitUntil("the page", () -> "已关注".contentEquals(follow.getText()));
        // One diary and one topic, the counts the two section titles show.
        assertEquals("TA的公主说 (1)", text(page, R.id.person_join_post_list_title));
        assertEquals("参与的话题（1）", text(page, R.id.person_detail_topic_title));

        follow.performClick();
        waitUntil("the unfollow", () -> "+ 关注".contentEquals(follow.getText()));
        assertFalse(FollowsTest.following("1", "2"));
        follow.performClick();
        // For the follow back, the wait is on the store rather than on the button text.
        waitUntil("the follow", () -> FollowsTest.following("1", "2"));

        ListView posts = list(page);
        // Counted without a wait, since the page finished loading above.
        assertEquals(1, rows(posts));
        // a row of the grid holds the cells of the diaries
        ((ViewGroup) row(posts, 0)).getChildAt(0).performClick();
        // User 2's one diary has id 2.
        assertEquals("2", nextStarted(page, DiaryDetailActivity.class).getStringExtra("diary_id"));

        page.findViewById(R.id.person_detail_topic_more).performClick();
        Intent topics = nextStarted(page, TopicFavListActivity.class);
        // The topics list is started by hand from the captured intent.
        TopicFavListActivity favList = start(TopicFavListActivity.class, topics);
        ListView topicRows = list(favList);
        waitUntil("the topics", () -> rows(topicRows) == 1);
        assertEquals("TA的话题", text(favList, R.id.top_view_text));
        row(topicRows, 0).performClick();
        // Tapping the only topic starts its detail screen with topic id 2.
        assertEquals("2", nextStarted(favList, TopicDetailActivity.class).getStringExtra("topic_id"));
    }

    @Test
    public void followTappedWhenThePersonFailedToLoadDoesNothing() {
        logIn("1");
        // Every person-detail request now gets a 500 reply with a text body, so the page never
        // receives the person.
        server.route("/api/User.getDetail", request -> ShopServer.Reply.text(500, "busy"));
        PersonDetailActivity page = start(PersonDetailActivity.class, FollowsTest.personIntent("2"));
        // The list being hidden is taken as the sign the failed load has been handled.
        waitUntil("the error", () -> page.findViewById(R.id.wdListView).getVisibility() == View.GONE);
        page.findViewById(R.id.person_follow_btn).performClick();
        // The stored follow from user 1 to user 2 is still there, so the tap sent no unfollow.
        assertTrue(FollowsTest.following("1", "2"));
    }
}
