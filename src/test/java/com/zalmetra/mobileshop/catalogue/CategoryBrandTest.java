/*
 * Drives the main screen's category tab and the screens it opens through real activities, with the
 * stub server answering every request. Each test starts from launcher(), navigates the way the app
 * does (the tab helper, a URL through UrlRouter, a grid tap), then takes the activity the previous
 * one started and waits for its lists to fill. Where extras matter, the intent is checked before
 * the next activity is started, as with the category id handed to the category goods list. goodsOf
 * digs through the view pager's current fragment to reach the goods adapter.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.BrandFollowListActivity;
import com.zalmetra.mobileshop.activity.CategoryGoodsListActivity;
import com.zalmetra.mobileshop.activity.GoodsListActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.adapter.GoodsPagerAdapter;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ShopServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The category tab of the main screen (categories, brand hall), the goods lists it opens and a
 * brand's followers.
 */
public class CategoryBrandTest extends ServerTestCase {

    @Test
    public void subCategoryGoodsSortedByPrice() {
        Activity from = launcher();
        // The last argument picks the tab page: 0 here shows the category grids, 1 in
        // brandHallOpensBrandGoods shows the brand grid.
        ActivityUtils.openMainTabToCate(from, 0);
        MainActivity main = startNext(from, MainActivity.class);
        // The grid may not exist until the tab's fragment has built its views, so the null check
        // comes before the cast.
        waitUntil("the categories", () -> main.findViewById(R.id.category_child_grid) != null
                && ((GridView) main.findViewById(R.id.category_child_grid)).getCount() == 3);
        ListView parents = main.findViewById(R.id.category_parent_list);
        // Picks the second parent category; the child grid still holds three entries afterwards.
        parents.performItemClick(row(parents, 1), 1, 1);
        GridView children = main.findViewById(R.id.category_child_grid);
        assertEquals(3, children.getCount());
        // The first child category opens its goods list with category id 21.
        children.performItemClick(null, 0, 0);

        Intent intent = nextStarted(main, CategoryGoodsListActivity.class);
        assertEquals("21", intent.getStringExtra("cat_id"));
        CategoryGoodsListActivity list = start(CategoryGoodsListActivity.class, intent);
        // goodsOf returns null until the page is built, so the null check must come first inside
        // the wait.
        waitUntil("the goods of 女装", () -> goodsOf(list) != null && goodsOf(list).getCount() == 1);
        assertEquals("6", goodsOf(list).getGoods(0).goodsId);
        // Clicked twice; the wait below expects goods 7 at the top afterwards, so the second click
        // settles on dearest-first order.
        list.findViewById(R.id.top_view_price_sort).performClick();
        list.findViewById(R.id.top_view_price_sort).performClick();
        waitUntil("the dearest first", () -> "7".equals(goodsOf(list).getGoods(0).goodsId));
    }

    @Test
    public void titleTappedBeforeTheCategoriesArriveIsIgnored() {
        AtomicBoolean asked = new AtomicBoolean();
        // The category request is answered with a 500, so the categories never arrive; the flag
        // only records that the request went out, which is why the title tap waits for it.
        server.route("/api/Category.getAllCatsV2", request -> {
            asked.set(true);
            return ShopServer.Reply.text(500, "busy");
        });
        CategoryGoodsListActivity list = start(CategoryGoodsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CategoryGoodsListActivity.class).putExtra("cat_id", "21"));
        waitUntil("the categories asked for", asked::get);
        // With no categories loaded, tapping the title must leave the screen open.
        list.findViewById(R.id.top_view_text).performClick();
        assertFalse(list.isFinishing());
    }

    @Test
    public void brandHallOpensBrandGoods() {
        Activity from = launcher();
        ActivityUtils.openMainTabToCate(from, 1);
        MainActivity main = startNext(from, MainActivity.class);
        waitUntil("the brands", () -> main.findViewById(R.id.brand_grid) != null
                && ((GridView) main.findViewById(R.id.brand_grid)).getCount() == 5);
        ((GridView) main.findViewById(R.id.brand_grid)).performItemClick(null, 4, 4);

        GoodsListActivity goods = startNext(main, GoodsListActivity.class);
        ListView list = list(goods, R.id.wdListView);
        waitUntil("the brand's goods", () -> adapter(list).getCount() == 3);
        // The brand's name becomes the title of its goods list.
        assertEquals("山野良品", text(goods, R.id.top_view_text));
    }

    @Test
    public void brandFollowers() {
        Activity from = launcher();
        // The id in the URL picks whose followers are listed and brand_name is shown as the title.
        UrlRouter.open(from, "zalmetra://brand/fans?id=2&brand_name=绯色", false);
        BrandFollowListActivity fans = startNext(from, BrandFollowListActivity.class);
        ListView list = list(fans, R.id.wdListView);
        waitUntil("the followers", () -> adapter(list).getCount() == 2);
        assertEquals("绯色", text(fans, R.id.top_view_text));
    }

    /** The goods of the category page shown, or null before it is. */
    private static GoodsListAdapter goodsOf(CategoryGoodsListActivity list) {
        ViewPager pager = list.findViewById(R.id.product_list_viewpager);
        GoodsPagerAdapter pages = (GoodsPagerAdapter) pager.getAdapter();
        // Null while the pager has no pages or the current fragment has no view yet; callers test
        // for null inside waitUntil so they keep waiting instead of failing.
        if (pages.getCount() == 0 || pages.getFragment(pager.getCurrentItem()).getView() == null) {
            return null;
        }
        View page = pages.getFragment(pager.getCurrentItem()).getView();
        // The adapter sits on the ListView inside the pull-refresh wrapper, not on the wrapper
        // itself.
        return adapter(((WDPullRefreshListView) page.findViewById(R.id.goods_fragment_list)).getListView());
    }
}
