/*
 * Reviews the one goods of order 2 as user 1 and follows the results back up the chain of screens.
 * The detail's review button opens CommentListActivity, whose comment button opens
 * CommentActivity. After the submit, each finished screen's RESULT_OK is handed to its parent by
 * hand with receiveResult. With nothing left to review, the list closes and the detail reloads as
 * finished. The stub store must then hold exactly one review with the rank chosen.
 */
package com.zalmetra.mobileshop.buying;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CommentActivity;
import com.zalmetra.mobileshop.activity.CommentListActivity;
import com.zalmetra.mobileshop.activity.OrderInfoActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * An order to review, its goods reviewed one by one; the order is finished once all are.
 */
public class ReviewTest extends ServerTestCase {

    @Test
    public void orderToReviewIsReviewedAndFinished() {
        logIn("1");
        OrderInfoActivity detail = start(OrderInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("order_id", "2"));
        tapText(detail, "去评价");
        Intent listIntent = nextStarted(detail, CommentListActivity.class);
        CommentListActivity list = start(CommentListActivity.class, listIntent);
        waitUntil("the goods to review", () -> findText(list, "丝绒哑光口红") != null);
        list.findViewById(R.id.order_goods_comment).performClick();

        Intent commentIntent = nextStarted(list, CommentActivity.class);
        CommentActivity comment = start(CommentActivity.class, commentIntent);
        // the goods of the order, rated 5 at first
        waitUntil("the goods", () -> findText(comment, "丝绒哑光口红") != null);
        assertEquals(View.GONE, comment.findViewById(R.id.loading).getVisibility());
        // Picking level 4 instead of the default 5 makes the stored rank 4 prove the tap took
        // effect.
        comment.findViewById(R.id.comment_level_4).performClick();
        type(comment, R.id.comment_content, "颜色很温柔，日常通勤很合适。");
        comment.findViewById(R.id.comment_submit).performClick();
        // The comment screen finishes only after the server has taken the review.
        waitUntil("the review sent", comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());

        // back on the list: nothing left to review, so it closes and tells the order detail
        shadowOf(list).receiveResult(commentIntent, Activity.RESULT_OK, null);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        // The detail receives its own request intent for the list together with the list's
        // RESULT_OK.
        shadowOf(detail).receiveResult(listIntent, Activity.RESULT_OK, null);
        waitUntil("the order finished", () -> findText(detail, "已完成") != null);

        List<JsonObject> reviews = server.store().where("goods_comments", "order_id", "2");
        assertEquals(1, reviews.size());
        assertEquals(4, reviews.get(0).get("rank").getAsInt());
        // Goods 3 is the one shown on the comment screen, the only goods of order 2.
        assertEquals("3", reviews.get(0).get("goods_id").getAsString());
    }
}
