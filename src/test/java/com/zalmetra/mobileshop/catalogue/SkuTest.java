/*
 * Opens goods detail pages through detail(), which waits until the page shows the expected name,
 * then presses buy or add-to-cart. For goods with options, buy starts PopSkuActivity; the tests
 * read its option rows from GoodsSkuView, find option tags by their text with tag(), and check
 * which are enabled and selected before confirming. The second test rewrites the goods extra of
 * the picker's intent so the picker starts on a sold-out option. For goods without options, adding
 * to the cart is checked through ApiService.cartCount and the server's cart rows.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.PopCheckOutActivity;
import com.zalmetra.mobileshop.activity.PopSkuActivity;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.view.GoodsSkuView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * "Buy now" on a goods with options opens the option picker; a sold-out option cannot be
 * chosen, a chosen one goes on to the checkout with its own id. A goods without options goes
 * into the cart at once.
 */
public class SkuTest extends ServerTestCase {

    @Test
    public void chosenOptionGoesToCheckout() {
        // Buying needs a logged-in user.
        logIn("1");
        GoodsDetailActivity detail = detail("3", "丝绒哑光口红");
        detail.findViewById(R.id.goods_detail_buy).performClick();

        PopSkuActivity sku = startNext(detail, PopSkuActivity.class);
        GoodsSkuView options = sku.findViewById(R.id.pop_sku_list);
        // One option row, the colour, holding three values.
        waitUntil("the options", () -> options.getChildCount() == 1);
        ViewGroup colours = options.getChildAt(0).findViewById(R.id.property_value);
        assertEquals(3, colours.getChildCount());
        View soldOut = tag(colours, "枫叶红");
        // A sold-out option's tag is disabled, so it cannot be chosen.
        assertFalse("sold out", soldOut.isEnabled());

        tag(colours, "豆沙色").performClick();
        assertTrue(tag(colours, "豆沙色").isSelected());
        sku.findViewById(R.id.shop_car_item_ok).performClick();
        Intent checkout = nextStarted(sku, PopCheckOutActivity.class);
        // The checkout receives the chosen option's own id, 302, instead of the goods id 3, with a
        // count of one.
        assertEquals("302", checkout.getStringExtra("goods_id"));
        assertEquals(1, checkout.getIntExtra("buy_count", 0));
    }

    @Test
    public void soldOutOptionOfTheOpenedGoodsIsNotLeftChosen() {
        logIn("1");
        GoodsDetailActivity detail = detail("6", "法式碎花连衣裙");
        detail.findViewById(R.id.goods_detail_buy).performClick();
        // the picker opened on the sold-out blue L itself
        Intent intent = nextStarted(detail, PopSkuActivity.class);
        // The goods extra is read back, given the id of the sold-out blue L (606) and put back, so
        // the picker starts as if that option were already chosen.
        SIMPLEGOODS blueL = intent.getParcelableExtra("goods");
        blueL.goodsId = "606";
        intent.putExtra("goods", blueL);
        PopSkuActivity sku = start(PopSkuActivity.class, intent);
        GoodsSkuView options = sku.findViewById(R.id.pop_sku_list);
        // Two option rows whose order is not relied on: the colour row is picked by its name.
        waitUntil("the options", () -> options.getChildCount() == 2);
        View colour = options.getChildAt(0);
        if (!"颜色".contentEquals(((TextView) colour.findViewById(R.id.property_name)).getText())) {
            colour = options.getChildAt(1);
        }
        View blue = tag(colour.findViewById(R.id.property_value), "蓝色");
        assertFalse("sold out", blue.isEnabled());
        // The sold-out option the picker opened on is shown neither enabled nor selected.
        assertFalse(blue.isSelected());
        sku.findViewById(R.id.shop_car_item_ok).performClick();
        // With no valid option chosen, confirming starts no further screen.
        assertNull(shadowOf(sku).getNextStartedActivity());
    }

    @Test
    public void goodsWithoutOptionsGoesIntoTheCart() {
        logIn("2");
        GoodsDetailActivity detail = detail("10", "每日坚果礼盒 750g");
        detail.findViewById(R.id.goods_detail_addToCart).performClick();
        // The static cart count rises once the server has taken the goods.
        waitUntil("the cart", () -> ApiService.cartCount == 1);
        assertEquals(1, server.store().where("carts", "user_id", "2").size());
    }

    /** The goods detail page, opened the way every goods list opens it, once it shows the goods. */
    private static GoodsDetailActivity detail(String goodsId, String name) {
        // Waiting for the expected name means the buttons pressed afterwards act on loaded goods.
        Activity from = launcher();
        GoodsDetailActivity.launch(from, goodsId);
        GoodsDetailActivity detail = startNext(from, GoodsDetailActivity.class);
        TextView shown = detail.findViewById(R.id.goods_detail_name2);
        waitUntil("the goods", () -> name.contentEquals(shown.getText()));
        return detail;
    }

    private static View tag(ViewGroup tags, String text) {
        // getText returns a CharSequence, hence contentEquals; the first tag with matching text
        // wins.
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.contentEquals(((TextView) tags.getChildAt(i)).getText())) {
                return tags.getChildAt(i);
            }
        }
        // Failing here with the wanted text keeps a missing tag from surfacing later as a
        // NullPointerException.
        throw new AssertionError("no tag " + text);
    }
}
