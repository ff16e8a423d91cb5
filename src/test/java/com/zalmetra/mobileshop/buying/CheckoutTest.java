/*
 * Covers both checkout screens for a goods bought directly, as user 1, starting each from the
 * extras buyNow builds. The sheet test opens each row's page with tapRow and picks an address and
 * WeChat pay. It then redeems a coupon code on SelectBonusActivity, hands that result back by hand
 * and submits. The old CheckOutActivity picks its payment on a separate PaymentActivity in the
 * same way. Both tests end by reading the new order 3 from the stub store, and the sheet test also
 * checks the code's use and the stock.
 */
package com.zalmetra.mobileshop.buying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.CheckOutActivity;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.activity.PaymentActivity;
import com.zalmetra.mobileshop.activity.PopCheckOutActivity;
import com.zalmetra.mobileshop.activity.SelectBonusActivity;
import com.zalmetra.mobileshop.checkout.AddressFragment;
import com.zalmetra.mobileshop.checkout.BonusFragment;
import com.zalmetra.mobileshop.checkout.PaymentFragment;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The checkout sheet of a goods bought at once (address, payment method, coupon code,
 * submit) and the old checkout page with its payment screen.
 */
public class CheckoutTest extends ServerTestCase {

    /** The extras PopSkuActivity's buy button gives (PopCheckOutActivity.startByGoods). */
    private static Intent buyNow(Class<? extends Activity> screen, String goodsId, int count) {
        // The same three extras serve both checkout screens, so whichever screen class is passed
        // becomes the intent's target.
        return new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("goods_id", goodsId).putExtra("buy_count", count).putExtra("check_type", 1);
    }

    /** Taps a row of the order sheet (the rows' slides do not run here, so they are cleared first). */
    private static void tapRow(PopCheckOutActivity checkout, int rowId) {
        // Only the direct children of check_order_view_root are walked, so the row ids tapped must
        // sit directly under it.
        ViewGroup rows = (ViewGroup) checkout.findViewById(R.id.check_order_view_root);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.getChildAt(i).clearAnimation();
        }
        tap(checkout, rowId);
    }

    private static Fragment page(FragmentActivity activity, Class<? extends Fragment> type) {
        // Pages are found by a tag equal to their class name, and the call returns null for a page
        // never added under that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(type.getName());
    }

    @Test
    public void sheetChoosesAddressPaymentAndCouponCodeThenPlacesTheOrder() {
        logIn("1");
        PopCheckOutActivity checkout = start(PopCheckOutActivity.class, buyNow(PopCheckOutActivity.class, "11", 3));
        waitUntil("the checked order", () -> checkout.findViewById(R.id.check_order_view).getVisibility() == View.VISIBLE);
        // 3 x 39.90 = 119.70, shipping free from 99
        assertNotNull(findText(checkout, "¥119.70"));

        // each row opens its own page
        tapRow(checkout, R.id.check_order_address);
        // All pages live in one sheet, so opening the address page leaves the payment page hidden.
        assertFalse(page(checkout, AddressFragment.class).isHidden());
        assertTrue(page(checkout, PaymentFragment.class).isHidden());
        tapText(checkout, "王小美  13800000001");

        tapRow(checkout, R.id.check_order_payment);
        assertFalse(page(checkout, PaymentFragment.class).isHidden());
        ListView payments = (ListView) page(checkout, PaymentFragment.class).getView().findViewById(R.id.list);
        // The item at row 1 is expected to be WeChat pay, confirmed by the wait on its name below.
        // Its position and id are both passed as 1.
        payments.performItemClick(row(payments, 1), 1, 1);
        waitUntil("WeChat pay chosen", () -> findText(checkout, "微信支付") != null);

        tapRow(checkout, R.id.check_order_bonus);
        assertFalse(page(checkout, BonusFragment.class).isHidden());
        assertNotNull(findText(checkout, "新人专享券"));
        page(checkout, BonusFragment.class).getView().findViewById(R.id.checkout_bonus_code).performClick();
        Intent select = nextStarted(checkout, SelectBonusActivity.class);
        SelectBonusActivity bonus = start(SelectBonusActivity.class, select);
        type(bonus, R.id.coupon_secret_edit, "ZM2024NEW");
        bonus.findViewById(R.id.coupon_secret_check).performClick();
        // The code field is disabled once the server accepts the code, which marks the end of the
        // check.
        waitUntil("the code checked", () -> !bonus.findViewById(R.id.coupon_secret_edit).isEnabled());
        bonus.findViewById(R.id.coupon_secret_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(bonus).getResultCode());
        // Robolectric does not pass results between the activities started here, so the result is
        // handed back with the same request intent.
        shadowOf(checkout).receiveResult(select, Activity.RESULT_OK, shadowOf(bonus).getResultIntent());
        // The code takes 20.00 off 119.70, which gives 99.70.
        waitUntil("the code taken off", () -> findText(checkout, "¥99.70") != null);

        checkout.findViewById(R.id.check_order_submit).performClick();
        // WeChat is not installed here: the order is placed, unpaid
        Intent result = nextStarted(checkout, PayResultActivity.class);
        assertFalse(result.getBooleanExtra("success", true));
        JsonObject order = server.store().find("orders", 3);
        // Pay id 2 is the WeChat method picked on the payment page.
        assertEquals("2", order.get("pay_id").getAsString());
        assertEquals("99.70", order.get("order_amount").getAsString());
        // The code is marked used as soon as the order is placed, even though it stays unpaid.
        assertEquals(1, server.store().find("bonus_codes", "code", "ZM2024NEW").get("used").getAsInt());
        // The stock of goods 11 must read 297 after the three units are ordered.
        assertEquals(297, server.store().find("goods", 11).get("stock").getAsInt());
    }

    @Test
    public void oldCheckoutPageChoosesThePaymentOnItsOwnScreen() {
        logIn("1");
        CheckOutActivity checkout = start(CheckOutActivity.class, buyNow(CheckOutActivity.class, "10", 1));
        // One unit of goods 10 costs 128.00, and the wait on that total marks the loaded order.
        waitUntil("the checked order", () -> findText(checkout, "¥128.00") != null);
        assertNotNull(findText(checkout, "支付宝"));

        checkout.findViewById(R.id.checkout_payment).performClick();
        Intent choose = nextStarted(checkout, PaymentActivity.class);
        PaymentActivity payment = start(PaymentActivity.class, choose);
        ListView list = (ListView) payment.findViewById(R.id.payment_list);
        list.performItemClick(row(list, 1), 1, 1);
        // Tapping a method finishes the payment screen at once, with the choice carried in its
        // result intent.
        assertTrue(payment.isFinishing());
        shadowOf(checkout).receiveResult(choose, Activity.RESULT_OK, shadowOf(payment).getResultIntent());
        assertNotNull(findText(checkout, "微信支付"));

        checkout.findViewById(R.id.checkout_submit).performClick();
        nextStarted(checkout, PayResultActivity.class);
        // Order 3 must carry pay id 2, the method from the second row.
        assertEquals("2", server.store().find("orders", 3).get("pay_id").getAsString());
    }
}
