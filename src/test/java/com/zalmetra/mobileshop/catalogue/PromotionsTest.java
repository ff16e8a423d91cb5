/*
 * Opens each promotion screen through its static start method or through UrlRouter with an app
 * URL, as the home modules and server links do. Each test then waits for the stub server's data to
 * fill the screen's list or pager. Where the server data fixes an order or a default, the first
 * item or the selected page is checked as well.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CardListActivity;
import com.zalmetra.mobileshop.activity.MagazineGoodsActivity;
import com.zalmetra.mobileshop.activity.SeckillDetailActivity;
import com.zalmetra.mobileshop.activity.SubjectActivity;
import com.zalmetra.mobileshop.activity.SubjectGoodsListActivity;
import com.zalmetra.mobileshop.activity.TimeLimitGoodsListActivity;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.SeckillTabView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The promotion screens, opened as the home modules and the server's links open them.
 */
public class PromotionsTest extends ServerTestCase {

    @Test
    public void timeLimitedSale() {
        Activity from = launcher();
        TimeLimitGoodsListActivity.start(from);
        TimeLimitGoodsListActivity sale = startNext(from, TimeLimitGoodsListActivity.class);
        ListView list = list(sale, R.id.wdListView);
        // The cast gives access to getGoods, used on the next line to read the first goods.
        waitUntil("the sale", () -> ((GoodsListAdapter) adapter(list)).getCount() == 1);
        // the one ending first first: the perfume (24 h) before the masks (48 h)
        assertEquals("5", ((GoodsListAdapter) adapter(list)).getGoods(0).goodsId);
    }

    @Test
    public void flashSaleOpensOnTheRunningSession() {
        Activity from = launcher();
        UrlRouter.open(from, "zalmetra://seckill", false);
        SeckillDetailActivity seckill = startNext(from, SeckillDetailActivity.class);
        SeckillTabView tabs = seckill.findViewById(R.id.seckill_tab);
        // The tab view's first child is the row of session tabs, so three children mean three
        // sessions.
        waitUntil("the sessions", () -> ((LinearLayout) tabs.getChildAt(0)).getChildCount() == 3);
        // The running session, 14:00, is chosen as current and sits at pager page 1, so the screen
        // does not simply open on the first session.
        assertEquals("14:00", tabs.getCurrentGroup().title);
        assertEquals(1, ((ViewPager) seckill.findViewById(R.id.viewpager)).getCurrentItem());
    }

    @Test
    public void themedSaleOpensItsGoods() {
        Activity from = launcher();
        UrlRouter.open(from, "zalmetra://subjects", false);
        SubjectActivity subjects = startNext(from, SubjectActivity.class);
        ListView list = list(subjects, R.id.wdListView);
        waitUntil("the themed sales", () -> adapter(list).getCount() == 2);
        // The refresh state is set and onRefresh called by hand, as a pull gesture would do; the
        // wait checks that the finished reload turns the indicator off again.
        WDPullRefreshListView pull = subjects.findViewById(R.id.wdListView);
        pull.setRefreshing(true);
        subjects.onRefresh();
        waitUntil("the refresh ends", () -> !pull.isRefreshing());
        // Row 1 is the second themed sale, which has four goods.
        list.performItemClick(row(list, 1), 1, 1);

        SubjectGoodsListActivity goods = startNext(subjects, SubjectGoodsListActivity.class);
        ListView goodsList = goods.findViewById(R.id.listview);
        waitUntil("the goods", () -> adapter(goodsList).getCount() == 4);
    }

    @Test
    public void magazineIssue() {
        Activity from = launcher();
        // The id in the URL picks issue 1, whose title is shown on the top bar.
        UrlRouter.open(from, "zalmetra://magazine?id=1", false);
        MagazineGoodsActivity magazine = startNext(from, MagazineGoodsActivity.class);
        ListView list = magazine.findViewById(R.id.listview);
        waitUntil("the issue", () -> list.getCount() == 3);
        assertEquals("美妆周刊", text(magazine, R.id.top_view_title));
    }

    @Test
    public void cardPageWithTabs() {
        Activity from = launcher();
        // Card page 786 has two tabs; the first tab's list is found by id on the activity because
        // its fragment is the one shown.
        CardListActivity.start(from, "786");
        CardListActivity card = startNext(from, CardListActivity.class);
        ViewPager pager = card.findViewById(R.id.viewpager);
        waitUntil("the tabs", () -> pager.getAdapter().getCount() == 2);
        ListView blocks = card.findViewById(R.id.card_fragment_list);
        waitUntil("the first tab's blocks", () -> adapter(blocks).getCount() == 2);
    }
}
