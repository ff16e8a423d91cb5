/*
 * Tests the cart both in the main screen's cart tab and as a ShoppingCartActivity of its own.
 * putInCart writes rows for user 1 straight into the stub store, so the tab loads them from the
 * server. The first test changes quantity, choice and rows and waits on the shown total after each
 * change, since every change goes through the server first. The guest test never logs in, so the
 * screen offers login instead.
 */
package com.zalmetra.mobileshop.buying;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.LoginRegisterActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.PopCheckOutActivity;
import com.zalmetra.mobileshop.activity.ShoppingCartActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/**
 * The cart tab (quantity, choice, delete, checkout) and the cart as a screen of its own.
 */
public class CartTest extends ServerTestCase {

    private static void putInCart(String goodsId, int count) {
        JsonObject item = new JsonObject();
        item.addProperty("user_id", "1");
        item.addProperty("goods_id", goodsId);
        item.addProperty("buy_count", count);
        // Rows are stored already chosen, so both count toward the total from the first load.
        item.addProperty("is_choose", 1);
        server.store().insert("carts", item);
    }

    @Test
    public void cartTabChangesTheCartAndChecksOutTheChosenGoods() {
        logIn("1");
        putInCart("10", 1);
        putInCart("601", 1);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tab_cart).performClick();
        // A total of 397.00 shows that both rows are loaded and chosen.
        waitUntil("the cart", () -> findText(main, "合计：¥397.00") != null);
        ListView list = (ListView) main.findViewById(R.id.cart_list);
        assertEquals(2, rows(list));

        // a suggested goods opens its detail
        tapText(main, "芒果干 200g×2");
        assertEquals("11", nextStarted(main, GoodsDetailActivity.class).getStringExtra("good_id"));

        // one more nut box, then the dress left out of the order
        row(list, 0).findViewById(R.id.cart_item_plus).performClick();
        // The second nut box raises 397.00 to 525.00, so one box costs 128.00 and the dress costs
        // 397.00 - 128.00 = 269.00.
        waitUntil("two boxes", () -> findText(main, "合计：¥525.00") != null);
        row(list, 1).findViewById(R.id.cart_item_check).performClick();
        // Leaving the dress out gives 525.00 - 269.00 = 256.00, which is exactly two boxes.
        waitUntil("the dress left out", () -> findText(main, "合计：¥256.00") != null);
        assertEquals(false, ((CheckBox) main.findViewById(R.id.cart_check_all)).isChecked());
        // With one row out, the select-all box clears. The checkout button counts the two chosen
        // units, not the rows.
        assertEquals("结算(2)", text(main, R.id.cart_checkout));

        main.findViewById(R.id.cart_checkout).performClick();
        Intent checkout = nextStarted(main, PopCheckOutActivity.class);
        // Only the chosen row's cart id, 1, reaches the checkout sheet.
        assertEquals(new ArrayList<>(Arrays.asList("1")), checkout.getStringArrayListExtra("cart_ids"));

        // the chosen nut box deleted: the dress stays
        main.findViewById(R.id.cart_delete).performClick();
        waitUntil("one goods left", () -> rows(list) == 1);
        assertEquals("601", server.store().all("carts").get(0).get("goods_id").getAsString());
    }

    @Test
    public void cartScreenHasABackButtonAndAsksAGuestToLogIn() {
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        idleMainLooper();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.top_view_back).getVisibility());
        tapText(cart, "去登录");
        nextStarted(cart, LoginRegisterActivity.class);
    }
}
