/*
 * Opens the goods detail page through GoodsDetailActivity.launch, waits for the goods name sent by
 * the server, then checks the price, the photo viewer and collecting. An id the server does not
 * know makes the page close itself once the answer arrives.
 */
package com.zalmetra.mobileshop.catalogue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.GoodsPhotoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The goods detail page, opened the way every goods list opens it, and its photo viewer.
 */
public class GoodsDetailTest extends ServerTestCase {

    @Test
    public void showsTheGoodsAndCollectsIt() {
        // Collecting requires a login; the favourite row is then looked up under user 2.
        logIn("2");
        Activity from = launcher();
        GoodsDetailActivity.launch(from, "6");
        GoodsDetailActivity detail = startNext(from, GoodsDetailActivity.class);
        TextView name = detail.findViewById(R.id.goods_detail_name2);
        // The name field holds the expected text only after the server answers, so it serves as
        // the loaded signal.
        waitUntil("the goods", () -> "法式碎花连衣裙".contentEquals(name.getText()));
        assertEquals("¥269.00", text(detail, R.id.goods_detail_price_shop));

        ViewPager photos = detail.findViewById(R.id.goods_detail_photo_pager);
        // The pager is measured at exactly 720 by 720 so that it has a page view to click.
        photos.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        photos.getChildAt(0).performClick();
        GoodsPhotoActivity viewer = startNext(detail, GoodsPhotoActivity.class);
        // Both photos of goods 6 reach the viewer's pager.
        assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager)).getAdapter().getCount());

        detail.findViewById(R.id.goods_detail_like).performClick();
        // The toast is compared with the app's own string resource rather than a literal, so a
        // change of wording does not break the test.
        waitUntil("the favourite", () -> detail.getString(R.string.toast_collection_success)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, server.store().where("collects", "user_id", "2").size());
    }

    @Test
    public void unknownGoodsClosesThePage() {
        Activity from = launcher();
        // 99 is an id the stub server has no goods for.
        GoodsDetailActivity.launch(from, "99");
        GoodsDetailActivity detail = startNext(from, GoodsDetailActivity.class);
        waitUntil("the answer", detail::isFinishing);
        assertTrue(detail.isFinishing());
    }
}
