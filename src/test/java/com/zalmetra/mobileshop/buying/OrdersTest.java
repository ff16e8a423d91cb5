/*
 * Tests the order screens as user 1. The open-order action lands on the matching status page, and
 * an order's detail tracks its delivery and confirms it. A newly placed order has its ID card
 * changed and is then cancelled, and the ordered-goods picker returns a goods. After each action
 * the test waits for the detail's status text, then checks the stub store, so both screen and
 * server state are covered. Each confirmation goes through the ok button of the latest dialog.
 */
package com.zalmetra.mobileshop.buying;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.ExpressActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.ModifyIdInfoActivity;
import com.zalmetra.mobileshop.activity.OrderGoodsListActivity;
import com.zalmetra.mobileshop.activity.OrderInfoActivity;
import com.zalmetra.mobileshop.activity.OrderListActivity;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * My orders by status (from the main screen's open-order action and from the me tab), an
 * order's detail and its actions, the packages of an order, the ID card of an order, the goods
 * of my orders.
 */
public class OrdersTest extends ServerTestCase {

    @Test
    public void orderToReceiveIsTrackedAndReceived() {
        logIn("1");
        // Built with this action and order type 20, MainActivity starts OrderListActivity by
        // itself.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent("main.action.open_order").putExtra("order_type", 20)).setup().get();
        OrderListActivity orders = startNext(main, OrderListActivity.class);
        // Order type 20 selects pager page 3, which holds the order whose detail is then shown
        // waiting to be received.
        assertEquals(3, ((ViewPager) orders.findViewById(R.id.order_list_pager)).getCurrentItem());
        tapText(orders, "订单号：202406050001");
        Intent detailIntent = nextStarted(orders, OrderInfoActivity.class);
        OrderInfoActivity detail = start(OrderInfoActivity.class, detailIntent);
        waitUntil("the order", () -> findText(detail, "待收货") != null);

        tapText(detail, "查看物流");
        ExpressActivity express = startNext(detail, ExpressActivity.class);
        waitUntil("the tracking", () -> findText(express, "物流公司：顺丰速运") != null);
        assertNotNull(findText(express, "快件已到达广州天河营业点，正在派送"));

        tapText(detail, "确认收货");
        // The confirmation dialog must be accepted before the receive request is sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitUntil("the order received", () -> findText(detail, "待评价") != null);
        // Confirming receipt moves order 1 from status 20 to 30.
        assertEquals(30, server.store().find("orders", 1).get("status").getAsInt());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The detail reports op 3 to its caller, and the default 0 fails the check if the extra is
        // missing.
        assertEquals(3, shadowOf(detail).getResultIntent().getIntExtra("op", 0));
    }

    @Test
    public void meTabListsAllOrdersAndAnUnpaidOrderTakesANewIdCard() {
        logIn("1");
        // placeOrder adds a third, unpaid order next to the two seeded ones.
        String orderId = placeOrder("10", 1);
        MainActivity main = meTab();
        main.findViewById(R.id.me_orders).performClick();
        OrderListActivity orders = startNext(main, OrderListActivity.class);
        waitUntil("three orders", () -> findText(orders, "订单号：202406030002") != null
                && findText(orders, "订单号：202406050001") != null);
        // newest first: the order of 5 June above that of 3 June
        int[] june5 = new int[2], june3 = new int[2];
        findText(orders, "订单号：202406050001").getLocationInWindow(june5);
        findText(orders, "订单号：202406030002").getLocationInWindow(june3);
        // A smaller window y means the row sits higher on screen, so the newer order must come
        // first.
        assertTrue(june5[1] < june3[1]);

        OrderInfoActivity detail = start(OrderInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderInfoActivity.class).putExtra("order_id", orderId));
        waitUntil("the order", () -> findText(detail, "待付款") != null);
        tapText(detail, "修改");
        ModifyIdInfoActivity modify = startNext(detail, ModifyIdInfoActivity.class);
        type(modify, R.id.address_edit_name, "王小美");
        type(modify, R.id.address_edit_id_card_num, "11010519491231002X");
        modify.findViewById(R.id.address_edit_submit).performClick();
        waitUntil("the ID card saved", modify::isFinishing);
        // The detail reloads after the edit screen closes, and only then shows the new ID number.
        waitUntil("the detail shown again", () -> findText(detail, "身份证：11010519491231002X") != null);

        tapText(detail, "取消订单");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitUntil("the order cancelled", () -> findText(detail, "已取消") != null);
        // Once the cancel is confirmed, the stock of goods 10 must read 200.
        assertEquals(200, server.store().find("goods", 10).get("stock").getAsInt());
    }

    @Test
    public void goodsOfMyOrdersArePickedForATag() {
        logIn("1");
        OrderGoodsListActivity goods = start(OrderGoodsListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), OrderGoodsListActivity.class));
        ListView list = ((WDPullRefreshListView) goods.findViewById(R.id.wdListView)).getListView();
        // The picker lists three goods taken from user 1's orders.
        waitUntil("the ordered goods", () -> rows(list) == 3);
        // Tapping row 1 finishes the picker with RESULT_OK, and the picked goods travels as a
        // parcelable extra.
        list.performItemClick(row(list, 1), 1, 1);
        assertEquals(Activity.RESULT_OK, shadowOf(goods).getResultCode());
        SIMPLEGOODS picked = shadowOf(goods).getResultIntent().getParcelableExtra("goods");
        assertEquals("11", picked.goodsId);
    }
}
