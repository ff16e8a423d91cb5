/*
 * Opens discovery articles through the activities' own static start methods and checks what the
 * stub server's articles show. The graphic test follows one picture's goods list down to the goods
 * detail intent. The card test logs in first, because collecting writes a favourite row for user 3
 * that the server store is queried for afterwards.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.DiscoveryDetailCardActivity;
import com.zalmetra.mobileshop.activity.DiscoveryDetailGraphicActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.PreGoodsListActivity;
import com.zalmetra.mobileshop.adapter.DiscoverCardAdapter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Discovery articles as a picture-and-text list (whose pictures list their goods) and as goods
 * cards; a card's goods is collected.
 */
public class DiscoveryTest extends ServerTestCase {

    @Test
    public void graphicArticle() {
        Activity from = launcher();
        DiscoveryDetailGraphicActivity.start(from, "1");
        DiscoveryDetailGraphicActivity article = startNext(from, DiscoveryDetailGraphicActivity.class);
        ListView list = article.findViewById(R.id.discover_detail_list);
        // header, four blocks, footer
        waitUntil("the article", () -> list.getCount() == 6);
        assertEquals("通勤包里装什么", text(article, R.id.discover_detail_title));

        // the goods of a picture, listed on their own
        row(list, 1).findViewById(R.id.discover_graphic_item_goods_list).performClick();
        PreGoodsListActivity goods = startNext(article, PreGoodsListActivity.class);
        ListView goodsList = goods.findViewById(R.id.listview);
        assertEquals(1, goodsList.getCount());
        row(goodsList, 0).performClick();
        // Only the intent's goods id is checked; the detail screen itself is never started.
        assertEquals("9", nextStarted(goods, GoodsDetailActivity.class).getStringExtra("good_id"));
    }

    @Test
    public void cardArticleCollectsGoods() {
        // Collecting needs a logged-in user; the favourite is stored under id 3.
        logIn("3");
        Activity from = launcher();
        DiscoveryDetailCardActivity.start(from, "2");
        DiscoveryDetailCardActivity article = startNext(from, DiscoveryDetailCardActivity.class);
        RecyclerView cards = article.findViewById(R.id.discover_detail_card_pager);
        waitUntil("the cards", () -> cards.getAdapter().getItemCount() == 3);

        // Calls the activity's handler directly for the first card instead of tapping a button
        // inside it.
        article.onCollectClick(0);
        DiscoverCardAdapter adapter = (DiscoverCardAdapter) cards.getAdapter();
        // The item's flag flips only after the server accepts, and the store then holds exactly
        // one favourite row for the user.
        waitUntil("the favourite", () -> adapter.getItem(0).collected == 1);
        assertEquals(1, server.store().where("collects", "user_id", "3").size());
    }
}
