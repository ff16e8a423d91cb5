/*
 * Starts the old search goods list and the categories / brand hall pager directly with intents,
 * since no other screen opens them. The filter test goes round trip: the search list starts
 * FilterActivity, the test starts it from that same intent, picks a brand and confirms, then hands
 * the filter's result intent back to the search list with receiveResult. The pager test opens on
 * the brand hall and switches to the categories by tapping the tab text.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CategoryBrandActivity;
import com.zalmetra.mobileshop.activity.FilterActivity;
import com.zalmetra.mobileshop.activity.SearchGoodsListActivity;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The old screens nothing starts any more: the search goods list with its filter, and the
 * categories / brand hall pager.
 */
public class OldScreensTest extends ServerTestCase {

    @Test
    public void filterNarrowsSearchGoodsList() {
        SearchGoodsListActivity search = start(SearchGoodsListActivity.class,
                new Intent(launcher(), SearchGoodsListActivity.class).putExtra("TAG", "hot"));
        ListView list = list(search);
        // a grid: two goods a row
        waitUntil("the hot goods", () -> rows(list) == 3);
        tap(search, R.id.sort_bar_filter_layout);

        Intent intent = nextStarted(search, FilterActivity.class);
        FilterActivity filter = start(FilterActivity.class, intent);
        tap(filter, R.id.brand_title_layout); // the brands unfold
        tapText(filter, "绯色");
        assertNull(findText(filter, "晨露")); // a brand with no hot goods
        // Confirming sets RESULT_OK, which is checked before the result is passed on.
        tap(filter, R.id.top_right_text);
        assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());

        shadowOf(search).receiveResult(intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());
        // One row is left: the only hot goods of that brand, id 3.
        waitUntil("the goods of 绯色", () -> rows(list) == 1);
        assertEquals("3", ((GoodsListAdapter) adapter(list)).getGoods(0).goodsId);
    }

    @Test
    public void categoriesAndBrandHall() {
        // Action 1 opens the pager on the brand hall, as the first wait shows; tapping the text 分类
        // then switches it to the categories.
        Intent intent = new Intent().putExtra("action", 1);
        CategoryBrandActivity screen = start(CategoryBrandActivity.class,
                intent.setClass(launcher(), CategoryBrandActivity.class));
        waitUntil("the brand hall", () -> screen.findViewById(R.id.brand_grid) != null
                && ((GridView) screen.findViewById(R.id.brand_grid)).getCount() == 5);
        tapText(screen, "分类");
        waitUntil("the categories", () -> screen.findViewById(R.id.category_child_grid) != null
                && ((GridView) screen.findViewById(R.id.category_child_grid)).getCount() == 3);
    }
}
