/*
 * Calls the community requesters directly with a DataCallback that records the outcome, then
 * checks both the callback and the stub server's store. Rule tests count the affected table before
 * the request, wait until the callback has either succeeded or failed, then assert failure and an
 * unchanged table. The paging test takes the cursor handed back with the first page and passes it
 * to the next request, expecting an empty page that ends the paging.
 */
package com.zalmetra.mobileshop.community;

import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.DiaryCommentActivity;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The rules the community screens rest on: no following oneself, no empty comment, the page after
 * the last one is empty and ends the paging, no diary without photos.
 */
public class CommunityRulesTest extends ServerTestCase {

    /** What a request handed to its callback: its results, or that it failed. */
    private static class Outcome<T> implements DataCallback<T> {
        /**
         * Stays null until onSuccess, so done() can tell an answer from none; the values keep
         * their order, so positions match the callback's arguments.
         */
        List<Object> result;
        boolean failed;

        @SafeVarargs
        @Override
        public final void onSuccess(T... values) {
            // Copied into a list so the tests can read each value by index.
            result = new ArrayList<>(java.util.Arrays.asList(values));
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        /**
         * True once either callback has run, whichever it was.
         */
        boolean done() {
            return failed || result != null;
        }
    }

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void noFollowingOneself() {
        logIn("1");
        int follows = server.store().all("follows").size();
        Outcome<Boolean> outcome = new Outcome<>();
        // User 1 is the one logged in, so this is a request to follow oneself.
        new UserService(app()).follow("1", outcome);
        waitUntil("the answer", outcome::done);
        assertTrue(outcome.failed);
        // Counted before the request, so any row added would change the total.
        assertEquals(follows, server.store().all("follows").size());
    }

    @Test
    public void noEmptyComment() {
        logIn("1");
        Intent intent = new Intent(app(), DiaryCommentActivity.class);
        intent.putExtra("diary_id", "1");
        DiaryCommentActivity comments = start(DiaryCommentActivity.class, intent);
        // An empty field is stopped on the device with a toast, before any request.
        comments.findViewById(R.id.send).performClick();
        assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());

        Outcome<DIARY_COMMENT> outcome = new Outcome<>();
        // Whitespace only goes around the screen's check and reaches the server, which must still
        // refuse it; the diary keeps its two comments.
        new DiaryCommentRequester(app()).addComment("1", "", "   ", outcome);
        waitUntil("the answer", outcome::done);
        assertTrue(outcome.failed);
        assertEquals(2, server.store().where("diary_comments", "diary_id", "1").size());
    }

    @Test
    public void pageAfterTheLastIsEmpty() {
        // 小美 has one diary: a full page of one, then an empty one that ends the paging
        Outcome<Object> first = new Outcome<>();
        new UserService(app()).getDiaryList("1", 1, "0", first);
        waitUntil("the first page", first::done);
        // Index 0 is the cursor for the next page and index 2 the page's diaries: cursor "1" and
        // one diary here.
        assertEquals("1", first.result.get(0));
        assertEquals(1, ((List<?>) first.result.get(2)).size());

        Outcome<Object> next = new Outcome<>();
        // The cursor from the first page is passed back to ask for the page after it.
        new UserService(app()).getDiaryList("1", 1, (String) first.result.get(0), next);
        waitUntil("the next page", next::done);
        // A cursor of "0" with no diaries marks the end of the paging.
        assertEquals("0", next.result.get(0));
        assertEquals(0, ((List<?>) next.result.get(2)).size());
    }

    @Test
    public void noDiaryWithoutPhotos() {
        logIn("1");
        int diaries = server.store().all("diaries").size();
        Outcome<Boolean> outcome = new Outcome<>();
        List<Pair<String, DIARY_IMAGE>> noImages = Collections.emptyList();
        // Text but an empty photo list: the server refuses and no diary row is added.
        new DiaryCommentRequester(app()).publish(false, "1", null, noImages, "只有文字", "", outcome);
        waitUntil("the answer", outcome::done);
        assertTrue(outcome.failed);
        assertEquals(diaries, server.store().all("diaries").size());
    }
}
