/*
 * Tests paying again from the payment failure screen as user 1. payment builds PAYMENT entries
 * from JSON, and failureScreen launches the failure screen the way the pay SDKs do. It takes the
 * started intent and starts the screen with Alipay and WeChat listed. A retry with WeChat, which
 * is not installed, gives another failure screen. Once PayTask is given a successful next answer,
 * a retry without picking a row gives the success screen, whose order button opens my orders.
 */
package com.zalmetra.mobileshop.buying;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.OrderListActivity;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The failure screen pays again with another method (WeChat, not installed: unpaid again;
 * Alipay, told by the test to succeed: the success screen with the order's share and my orders).
 */
public class PayTest extends ServerTestCase {

    private static PAYMENT payment(String id, String name) throws JSONException {
        PAYMENT payment = new PAYMENT();
        // fromJson fills the entry from the pay_id and pay_name keys.
        payment.fromJson(new JSONObject().put("pay_id", id).put("pay_name", name));
        return payment;
    }

    /** The failure screen as the pay SDKs open it (PayResultActivity.launchFailure). */
    private static PayResultActivity failureScreen(String orderId) throws JSONException {
        ArrayList<PAYMENT> payments = new ArrayList<>();
        payments.add(payment("1", "支付宝"));
        payments.add(payment("2", "微信支付"));
        PayResultActivity.launchFailure(RuntimeEnvironment.getApplication(), orderId, "128.00", payments);
        // launchFailure only starts the activity, so its intent is taken from the application's
        // started queue and the screen is built from it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return start(PayResultActivity.class, intent);
    }

    @Test
    public void failureScreenPaysAgainUntilPaid() throws JSONException {
        logIn("1");
        String orderId = placeOrder("10", 1);

        PayResultActivity failure = failureScreen(orderId);
        assertEquals(View.VISIBLE, failure.findViewById(R.id.pay_result_fail_layout).getVisibility());
        assertEquals(View.GONE, failure.findViewById(R.id.loading).getVisibility());
        assertEquals("¥128.00", text(failure, R.id.pay_result_fail_pay_money));
        // Only a substring is checked, because the time sits inside longer text.
        assertTrue(text(failure, R.id.pay_result_fail_time).contains("01:00:00"));
        ListView list = (ListView) failure.findViewById(R.id.list);
        // Row 1 is WeChat pay, the second method added in failureScreen.
        list.performItemClick(row(list, 1), 1, 1);
        failure.findViewById(R.id.pay_result_retry).performClick();
        // WeChat is not installed: unpaid again
        Intent again = nextStarted(failure, PayResultActivity.class);
        assertFalse(again.getBooleanExtra("success", true));
        // The old failure screen closes once the retry has started the next result screen.
        assertTrue(failure.isFinishing());

        // The next Alipay answer carries resultStatus 9000, Alipay's success status.
        PayTask.setNextResult("resultStatus={9000};memo={};result={}");
        PayResultActivity retry = failureScreen(orderId);
        // No row is tapped on this screen, so the retry goes through Alipay, which receives the
        // success answer set above.
        retry.findViewById(R.id.pay_result_retry).performClick();
        Intent paid = nextStarted(retry, PayResultActivity.class);
        assertTrue(paid.getBooleanExtra("success", false));

        PayResultActivity success = start(PayResultActivity.class, paid);
        // The success layout appears only after the order's share has loaded, so the test waits
        // for it.
        waitUntil("the order's share", () -> success.findViewById(R.id.pay_result_success_layout).getVisibility() == View.VISIBLE);
        assertNotNull(findText(success, success.getString(R.string.pay_result_success_title)));
        success.findViewById(R.id.pay_result_success_order).performClick();
        Intent orders = nextStarted(success, OrderListActivity.class);
        // My orders opens on order type 10, and the default -1 fails the check if the extra is
        // missing.
        assertEquals(10, orders.getIntExtra("order_type", -1));
    }
}
