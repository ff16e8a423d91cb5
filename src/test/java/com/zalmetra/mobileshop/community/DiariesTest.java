/*
 * Runs one diary journey end to end against the stub `server` that `ServerTestCase` provides. It
 * logs in as user 3, goes from user 1's page to their diary list, then to the diary's detail, then
 * to its full comment list. Screens fill in from the server, so each step first waits on a shown
 * count or row total, then acts, and where it matters reads the server's store to check what was
 * saved. The two helpers at the end read that store directly: `diary` finds a diary by id, and
 * `newestComment` takes the last comment in the whole collection.
 */
package com.zalmetra.mobileshop.community;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.DiaryCommentActivity;
import com.zalmetra.mobileshop.activity.DiaryDetailActivity;
import com.zalmetra.mobileshop.activity.DiaryListActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Open a diary from its author's diary list, take back a praise, comment on it, then reply
 * to another user's comment and delete one's own.
 */
public class DiariesTest extends ServerTestCase {

    @Test
    public void praiseCommentReplyAndDelete() {
        // User 3 is the one whose praise of diary 1 is taken back below and who writes the
        // comments.
        logIn("3");
        PersonDetailActivity page = start(PersonDetailActivity.class, FollowsTest.personIntent("1"));
        TextView postCount = page.findViewById(R.id.person_detail_user_post_num);
        // The post count arrives from the server, so the test waits for it before clicking.
        waitUntil("the page", () -> "1".contentEquals(postCount.getText()));
        postCount.performClick();

        DiaryListActivity diaries = startNext(page, DiaryListActivity.class);
        ListView diaryRows = list(diaries);
        // User 1 has a single diary, so exactly one row is expected; the title line repeats that
        // count.
        waitUntil("the diaries", () -> rows(diaryRows) == 1);
        assertEquals("TA共发布了1条公主说", text(diaries, R.id.diary_list_num));
        ((ViewGroup) row(diaryRows, 0)).getChildAt(0).performClick();

        // The click on the row's first child cell, the diary itself, is what starts the detail
        // screen read here.
        DiaryDetailActivity detail = startNext(diaries, DiaryDetailActivity.class);
        TextView praises = detail.findViewById(R.id.diary_detail_praise_tv);
        // Two praises before the tap, one of them user 3's; after the tap the count should drop to
        // one.
        waitUntil("the diary", () -> "2".contentEquals(praises.getText()));
        assertEquals("小美的公主说", text(detail, R.id.top_view_text));

        // 糖糖 praised it already: the heart takes the praise back
        detail.findViewById(R.id.diary_detail_praise_icon).performClick();
        waitUntil("the praise taken back", () -> "1".contentEquals(praises.getText()));
        // The stored list of praising user ids must no longer hold user 3.
        assertFalse(diary("1").getAsJsonArray("praise_user_ids").toString().contains("3"));

        type(detail, R.id.edit_comment, "同款已入");
        detail.findViewById(R.id.send).performClick();
        TextView comments = detail.findViewById(R.id.diary_detail_comment_tv);
        // Sending the comment raises the shown count from 2 to 3.
        waitUntil("the comment", () -> "3".contentEquals(comments.getText()));

        comments.performClick();
        DiaryCommentActivity all = startNext(detail, DiaryCommentActivity.class);
        ListView commentRows = list(all);
        // The new comment plus the two already stored make three rows.
        waitUntil("the comments", () -> rows(commentRows) == 3);
        // newest first: 糖糖's, 小美's reply, 阿杰's
        assertEquals("阿杰", text(row(commentRows, 2), R.id.diary_comment_name));
        // the row grows with its text, so the comment is not cut off
        assertTrue(row(commentRows, 2).findViewById(R.id.diary_comment_content).getHeight() > 0);
        // ListView item positions count header views, so the header count is added to reach
        // adapter row 2; tapping another user's comment makes it the reply target.
        commentRows.performItemClick(row(commentRows, 2), 2 + commentRows.getHeaderViewsCount(), 0);
        EditText edit = all.findViewById(R.id.edit_comment);
        // The hint names the author of the tapped comment.
        assertEquals("回复 阿杰：", edit.getHint().toString());
        edit.setText("我也觉得");
        all.findViewById(R.id.send).performClick();
        // The reply adds a fourth row.
        waitUntil("the reply", () -> rows(commentRows) == 4);
        JsonObject reply = newestComment();
        // The saved reply points at user 2, the author of the tapped comment.
        assertEquals("2", reply.get("reply_user_id").getAsString());

        // a long press on one's own comment offers to delete it
        commentRows.getOnItemLongClickListener().onItemLongClick(commentRows, row(commentRows, 0),
                commentRows.getHeaderViewsCount(), 0);
        // Robolectric's shadow hands back the dialog the long press just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView choices = dialog.findViewById(R.id.listview);
        // A fresh view is built for choice 0 and passed with the click; the first choice is the
        // delete.
        choices.performItemClick(choices.getAdapter().getView(0, null, choices), 0, 0);
        waitUntil("the deletion", () -> rows(commentRows) == 3);
        // Three comments remain stored for diary 1 once the reply is gone.
        assertEquals(3, server.store().where("diary_comments", "diary_id", "1").size());

        // a tap on one's own comment after another user's makes the next one a plain comment
        commentRows.performItemClick(row(commentRows, 2), 2 + commentRows.getHeaderViewsCount(), 0);
        // After the deletion, row 0 is user 3's own first comment; tapping it after user 2's row
        // replaces the reply target, so the next send carries no reply user.
        commentRows.performItemClick(row(commentRows, 0), commentRows.getHeaderViewsCount(), 0);
        edit.setText("回购了");
        all.findViewById(R.id.send).performClick();
        waitUntil("the comment", () -> rows(commentRows) == 4);
        // A plain comment is stored with reply user id 0.
        assertEquals(0, newestComment().get("reply_user_id").getAsInt());
    }

    static JsonObject diary(String id) {
        return server.store().find("diaries", id);
    }

    /**
     * Takes the last element of the collection as the newest comment; with no comments stored,
     * `get(-1)` would throw.
     */
    private static JsonObject newestComment() {
        List<JsonObject> all = server.store().all("diary_comments");
        return all.get(all.size() - 1);
    }
}
