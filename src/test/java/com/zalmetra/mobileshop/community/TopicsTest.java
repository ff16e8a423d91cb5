/*
 * Tests topics from the main screen's community tab as user 3. The first test subscribes a topic
 * from its page. The second uses the first-run guide that is opened along with the community feed.
 * In both tests the tab starts `CommunityGuideActivity`; the first test passes over that start
 * with `nextStarted` before reading the topic list's start. The second expects all three topics to
 * start picked: tapping one leaves it out, and confirming subscribes the other two.
 */
package com.zalmetra.mobileshop.community;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CommunityGuideActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.TopicDetailActivity;
import com.zalmetra.mobileshop.activity.TopicListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The community tab lists the topics; a topic's page subscribes it; the first visit of the
 * community's diaries offers the topics to subscribe.
 */
public class TopicsTest extends ServerTestCase {

    @Test
    public void subscribeTopicFromTheCommunityTab() {
        logIn("3");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tab_community);
        // The guide is started by the tab here too and is passed over before the topic list is
        // opened.
        nextStarted(main, CommunityGuideActivity.class);
        main.findViewById(R.id.community_tab_topics).performClick();

        TopicListActivity topics = startNext(main, TopicListActivity.class);
        ListView list = list(topics, R.id.wdListview);
        // The stored data has three topics.
        waitUntil("the topics", () -> rows(list) == 3);
        row(list, 0).performClick();

        Intent intent = nextStarted(topics, TopicDetailActivity.class);
        // The first row is topic 1.
        assertEquals("1", intent.getStringExtra("topic_id"));
        TopicDetailActivity detail = start(TopicDetailActivity.class, intent);
        TextView status = detail.findViewById(R.id.topic_detail_join_status);
        // "订阅" shows the topic is not yet subscribed.
        waitUntil("the topic", () -> "订阅".contentEquals(status.getText()));
        assertEquals("今天涂什么口红", text(detail, R.id.top_view_text));

        detail.findViewById(R.id.topic_detail_join).performClick();
        waitUntil("the subscription", () -> "已订阅".contentEquals(status.getText()));
        // Exactly one stored subscription of user 3 to topic 1 after the tap.
        assertTrue(server.store().where("topic_follows", f -> "3".equals(f.get("user_id").getAsString())
                && "1".equals(f.get("topic_id").getAsString())).size() == 1);
    }

    @Test
    public void communityFeedFirstRunGuidePicksTopics() {
        logIn("3");
        MainActivity main = start(MainActivity.class);
        tap(main, R.id.main_tab_community);
        ListView feed = list(main, R.id.wdListView);
        // The feed lists the diaries of all topics, three in the stored data.
        waitUntil("the diaries of all topics", () -> rows(feed) == 3);

        CommunityGuideActivity guide = startNext(main, CommunityGuideActivity.class);
        GridView topics = guide.findViewById(R.id.community_guide);
        // The guide's grid offers the three topics once loaded.
        waitUntil("the topics", () -> topics.getAdapter().getCount() == 3);
        // all start picked: leave out the second
        topics.getAdapter().getView(1, null, topics).performClick();
        guide.findViewById(R.id.topic_guide_choice_ok).performClick();
        // The guide finishing is taken as the sign the choice was sent.
        waitUntil("the subscriptions", guide::isFinishing);
        // Two subscriptions stored for user 3: the three topics minus the one left out.
        assertEquals(2, server.store().where("topic_follows", "user_id", "3").size());
    }
}
