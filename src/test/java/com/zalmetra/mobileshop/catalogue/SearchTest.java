/*
 * Types into the search screen and checks the suggestions, then presses search, which closes the
 * screen and starts the result screen with a Filter carrying the words. The test starts the result
 * screen from that same intent. Its recycler view holds a row of narrowing tags above the goods,
 * and tapping a tag appends it to the words and searches again. firstTag lays the recycler view
 * out by hand so that its first row exists as a child view.
 */
package com.zalmetra.mobileshop.catalogue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshRecyclerView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.SearchActivity;
import com.zalmetra.mobileshop.activity.SearchResultActivity;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The search screen (suggestions) hands the typed words to the result screen, whose tags
 * narrow the search.
 */
public class SearchTest extends ServerTestCase {

    @Test
    public void typedWordsFindGoodsAndTagsNarrowThem() {
        SearchActivity search = start(SearchActivity.class);
        EditText input = search.findViewById(R.id.search_input);
        // Typing alone brings the suggestions; no button is pressed.
        input.setText("花");
        ListView suggestions = search.findViewById(R.id.search_suggest_list);
        waitUntil("the suggestions", () -> suggestions.getCount() == 3);
        assertEquals("花漾之境", suggestions.getItemAtPosition(0));

        input.setText("口红");
        search.findViewById(R.id.search_action).performClick();
        // The search screen closes itself as soon as it hands the words on.
        assertTrue(search.isFinishing());
        Intent intent = nextStarted(search, SearchResultActivity.class);
        // The words travel inside the Filter extra, not as a plain string.
        assertEquals("口红", ((Filter) intent.getParcelableExtra("filter")).keywords);

        SearchResultActivity result = start(SearchResultActivity.class, intent);
        RecyclerView list = ((WDPullRefreshRecyclerView) result.findViewById(R.id.wdRecyclerView)).getRecyclerView();
        // a row of narrowing words (绯色, 彩妆), then the one goods
        waitUntil("the result", () -> list.getAdapter().getItemCount() == 2);
        assertEquals("绯色", firstTag(list).getText().toString());
        firstTag(list).performClick();
        // The tag is appended to the typed words after a space.
        assertEquals("口红 绯色", ((EditText) result.findViewById(R.id.search_input)).getText().toString());
        // The narrowed search's tag row now starts with 彩妆 instead of 绯色.
        waitUntil("the narrowed result", () -> "彩妆".contentEquals(firstTag(list).getText()));
    }

    /** The first word of the result's row of narrowing words. */
    private static TextView firstTag(RecyclerView list) {
        // A RecyclerView creates no child views until it is measured and laid out, so both run on
        // every read; 720 by 2000 pixels is room enough for the tag row.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        // Child 0 is the tag row and its child 0 the first tag.
        return (TextView) ((ViewGroup) list.getChildAt(0)).getChildAt(0);
    }
}
