/*
 * Drives the coupon screens from the me tab as user 1. The coupon entry opens a BonusActivity that
 * should list only coupons still in force. Its invalid-coupons button opens a second BonusActivity
 * that should list only the ended ones. Every check first waits for a known title, since each list
 * is filled by an asynchronous server answer.
 */
package com.zalmetra.mobileshop.buying;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.BonusActivity;
import com.zalmetra.mobileshop.activity.MainActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * My coupons from the me tab: the valid ones, then the used and expired ones.
 */
public class BonusTest extends ServerTestCase {

    @Test
    public void meTabShowsValidCouponsThenTheExpiredOnes() {
        logIn("1");
        MainActivity main = meTab();
        main.findViewById(R.id.me_bonus).performClick();

        BonusActivity valid = startNext(main, BonusActivity.class);
        // Waiting on one known title keeps the assertions from running before the answer arrives.
        // The spring coupon's absence then shows that the valid list leaves ended coupons out.
        waitUntil("the valid coupons", () -> findText(valid, "新人专享券") != null);
        assertNotNull(findText(valid, "满99.00元可用"));
        assertNull(findText(valid, "春季满减券"));

        // The expired list is a new BonusActivity started from the valid screen, so startNext is
        // given that screen and not main.
        valid.findViewById(R.id.bonus_invalid_go).performClick();
        BonusActivity invalid = startNext(valid, BonusActivity.class);
        waitUntil("the expired coupons", () -> findText(invalid, "春季满减券") != null);
        assertNotNull(findText(invalid, "2024-01-01 至 2024-04-01"));
        assertEquals(null, findText(invalid, "新人专享券"));
    }
}
