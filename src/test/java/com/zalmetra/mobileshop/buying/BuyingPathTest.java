/*
 * Walks one purchase end to end as user 1 against the stub server. Goods 2 goes into the cart
 * through the SKU popup, and the cart tab checks it out. The checkout sheet then submits it, and
 * the Alipay stub answers without success, so the failure result screen opens. Each step waits for
 * its screen's asynchronous load before tapping the next control. The test finally reads the stub
 * store to prove the server side of the same path.
 */
package com.zalmetra.mobileshop.buying;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.activity.PopCheckOutActivity;
import com.zalmetra.mobileshop.activity.PopSkuActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The whole way of a purchase: goods detail, SKU, cart tab, checkout, Alipay (which answers
 * unpaid), payment result.
 */
public class BuyingPathTest extends ServerTestCase {

    @Test
    public void goodsToCartToCheckoutToUnpaidResult() {
        logIn("1");
        GoodsDetailActivity detail = start(GoodsDetailActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class).putExtra("good_id", "2"));
        waitUntil("the goods", () -> findText(detail, "水润精华液") != null);
        detail.findViewById(R.id.goods_detail_addToCart).performClick();

        PopSkuActivity sku = startNext(detail, PopSkuActivity.class);
        tapText(sku, "50ml");
        sku.findViewById(R.id.shop_car_item_ok).performClick();
        // The SKU popup finishes itself once the add-to-cart request is answered, so its finishing
        // state marks the moment the toast can be checked.
        waitUntil("the goods in the cart", sku::isFinishing);
        assertEquals(sku.getString(R.string.toast_add_cart_success), ShadowToast.getTextOfLatestToast());

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.main_tab_cart).performClick();
        // The cart list exists only after the tab has inflated it, so the null check guards the
        // cast until then. One row means only the goods just added is in the cart.
        waitUntil("the cart", () -> main.findViewById(R.id.cart_list) != null
                && rows((ListView) main.findViewById(R.id.cart_list)) == 1);
        waitUntil("the chosen amount", () -> findText(main, "合计：¥299.00") != null);
        main.findViewById(R.id.cart_checkout).performClick();

        PopCheckOutActivity checkout = startNext(main, PopCheckOutActivity.class);
        waitUntil("the checked order", () -> checkout.findViewById(R.id.check_order_view).getVisibility() == View.VISIBLE);
        assertTrue(findText(checkout, "王小美") != null);
        assertTrue(findText(checkout, "¥299.00") != null);
        checkout.findViewById(R.id.check_order_submit).performClick();

        // nextStarted yields only the Intent, so its extras can be checked before the result
        // screen is started from it below.
        Intent result = nextStarted(checkout, PayResultActivity.class);
        // The order string handed to the Alipay stub must carry the same 299.00 that the cart and
        // checkout showed.
        assertTrue(PayTask.getLastPayInfo().contains("total_fee=\"299.00\""));
        // The default is true, so a missing extra fails the check and only an explicit false
        // passes.
        assertEquals(false, result.getBooleanExtra("success", true));
        PayResultActivity payResult = start(PayResultActivity.class, result);
        assertEquals(View.VISIBLE, payResult.findViewById(R.id.pay_result_fail_layout).getVisibility());
        assertTrue(findText(payResult, "¥299.00") != null);
        assertEquals(2, ((ListView) payResult.findViewById(R.id.list)).getAdapter().getCount());

        // the order waits for payment; its stock is taken and the cart is empty
        assertEquals(0, Store.intOf(server.store().find("orders", 3), "status", -1));
        // The sku at index 1 of goods 2 is the one the test expects the 50ml choice to take its
        // stock from, and after this order it must read 19.
        assertEquals(19, server.store().find("goods", 2).getAsJsonArray("skus").get(1).getAsJsonObject().get("stock").getAsInt());
        assertTrue(server.store().all("carts").isEmpty());
    }
}
