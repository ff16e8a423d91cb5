/*
 * Checks the server's pricing and ordering rules through the app's presenters rather than its
 * screens. answered hooks a RequestListener onto a presenter, runs one call and blocks until
 * either callback fires. check builds on it to fetch checked-order data for a goods, count, coupon
 * id or code. The tests compare the returned totals, shipping, coupon tips and error codes. They
 * then read the stub store to confirm that refused requests leave stock, orders and status as they
 * were.
 */
package com.zalmetra.mobileshop.buying;

import com.androidquery.callback.AjaxStatus;
import com.google.gson.JsonObject;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.presenter.CouponSecretPresenter;
import com.zalmetra.mobileshop.presenter.OrderService;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.CheckOrderData;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules the buying screens rest on: totals with shipping and a coupon, an expired coupon, stock
 * running out, an order that can no longer be cancelled.
 */
public class BuyingRulesTest extends ServerTestCase {

    /** Runs a call of the presenter and waits for its answer; true on success. */
    private static boolean answered(BasePresenter presenter, Runnable call) {
        // A one-element array lets the anonymous listener write the outcome: 0 while waiting, 1
        // after a response, 2 after an error.
        final int[] state = {0};
        // The listener is set before the call runs so that an early answer is still recorded.
        presenter.setRequestListener(new RequestListener() {
            @Override
            public void onResponse(String url, JSONObject json, AjaxStatus status) {
                state[0] = 1;
            }

            @Override
            public void onRequestError(String url) {
                state[0] = 2;
            }
        });
        call.run();
        // The wait ends on either outcome, so a failing request makes answered return false
        // instead of timing out.
        waitUntil("the answer", () -> state[0] != 0);
        return state[0] == 1;
    }

    private static CheckOrderData check(CouponSecretPresenter presenter, String goodsId, int count, String bonusId, String code) {
        // The options this test does not vary are passed as an empty string, 0 and false.
        // checkOrderInfo is read only after the assertion shows the request succeeded.
        assertTrue(answered(presenter, () -> presenter.loadCheckOrder(goodsId, count, "", bonusId, code, 0, false)));
        return presenter.checkOrderInfo;
    }

    @Test
    public void totalsAddShippingUnder99AndTakeOffACouponThatFits() {
        logIn("1");
        CouponSecretPresenter presenter = new CouponSecretPresenter(RuntimeEnvironment.getApplication());
        // One unit costs 39.90, and 39.90 plus 10.00 shipping gives 49.90, because the goods total
        // is under 99.
        CheckOrderData one = check(presenter, "11", 1, null, null);
        assertEquals("10.00", one.orderInfo.shippingFee);
        assertFalse(one.orderInfo.freeShipping);
        assertEquals("49.90", one.priceInfo.total);
        // the coupon needs 99: listed, but not usable
        assertFalse(one.bonusList.get(0).usable);

        // Three units cost 3 x 39.90 = 119.70, which clears 99, so shipping is free. Coupon 1 then
        // takes 20.00 off, and 119.70 - 20.00 = 99.70.
        CheckOrderData three = check(presenter, "11", 3, "1", null);
        assertTrue(three.orderInfo.freeShipping);
        assertEquals("99.70", three.priceInfo.total);
        assertEquals("已优惠20.00元", three.orderInfo.bonusTips);

        // Redeeming the code instead of coupon 1 must reach the same 99.70.
        CheckOrderData code = check(presenter, "11", 3, null, "ZM2024NEW");
        assertEquals("99.70", code.priceInfo.total);
    }

    @Test
    public void expiredCouponIsNeitherOfferedNorTakenOff() {
        logIn("1");
        CouponSecretPresenter presenter = new CouponSecretPresenter(RuntimeEnvironment.getApplication());
        // 春季满减券 (50 off from 299) ended in 2024
        CheckOrderData data = check(presenter, "7", 1, "2", null);
        // Coupon 2 must be missing from the offered list altogether, not just listed as unusable.
        for (BONUS bonus : data.bonusList) {
            assertFalse("2".equals(bonus.bonusId));
        }
        // Nothing is taken off the total, and the request still succeeds, reporting the bad coupon
        // only through bonusTips.
        assertEquals("459.00", data.priceInfo.total);
        assertEquals("该优惠券不可用", data.orderInfo.bonusTips);
    }

    @Test
    public void orderOfMoreThanTheStockIsRefused() {
        logIn("1");
        // The stock of goods 4 is lowered to 1 in the store so that an order of 2 exceeds it.
        server.store().find("goods", 4).addProperty("stock", 1);
        CouponSecretPresenter presenter = new CouponSecretPresenter(RuntimeEnvironment.getApplication());
        PAYMENT alipay = new PAYMENT();
        alipay.type = "1";
        // A refusal arrives through onRequestError, and the presenter keeps the server's message
        // in errorDesc.
        assertFalse(answered(presenter, () -> presenter.submitOrder("4", 2, "1", alipay, null, null, 0)));
        assertEquals("清透气垫粉底 库存不足", presenter.errorDesc);
        assertEquals(1, server.store().find("goods", 4).get("stock").getAsInt());
        // The refused order must not change the stock or add an order, so user 1 keeps only the
        // two seeded orders.
        assertTrue(server.store().where("orders", "user_id", "1").size() == 2);
        // Adding the same two units to the cart hits the same stock rule, answered with error code
        // 3001.
        JsonObject answer = api("Cart.add", "goods_id", "4", "number", "2");
        assertEquals(3001, answer.get("error_code").getAsInt());
    }

    @Test
    public void shippedOrderCannotBeCancelled() {
        logIn("1");
        OrderService orders = new OrderService(RuntimeEnvironment.getApplication());
        // Order 1 is in status 20, which the orders test shows as waiting to be received.
        // Cancelling it is refused with code 3011 and its status is kept.
        assertFalse(answered(orders, () -> orders.cancelOrder("1")));
        assertEquals(3011, orders.errorCode);
        assertEquals(20, server.store().find("orders", 1).get("status").getAsInt());
    }
}
