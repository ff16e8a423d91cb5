package com.zalmetra.mobileshop;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.zalmetra.mobileshop.activity.CategoryGoodsListActivity;
import com.zalmetra.mobileshop.activity.GoodsDetailActivity;
import com.zalmetra.mobileshop.activity.MainActivity;
import com.zalmetra.mobileshop.activity.TimeLimitGoodsListActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * The home tab's modules from the server, each opening its target.
 */
public class HomeTest extends ServerTestCase {

    @Test
    public void homeModulesShowTheServersDataAndOpenTheirTargets() {
        MainActivity main = start(MainActivity.class);
        LinearLayout modules = (LinearLayout) main.findViewById(R.id.home_modules);
        waitUntil("the home modules", () -> modules.getChildCount() == 3);

        // banner: the seed's first banner opens its goods list
        ViewPager banners = (ViewPager) main.findViewById(R.id.module_banner_viewpager);
        assertEquals(5, banners.getAdapter().getCount());
        bannerCell(banners, 0).performClick();
        CategoryGoodsListActivity list = startNext(main, CategoryGoodsListActivity.class);
        assertEquals("11", list.getIntent().getStringExtra("cat_id"));
        waitUntil("the category", () -> "美妆护肤".equals(text(list, R.id.top_view_text)));

        // time-limited sale: two goods, a goods opens its detail, the summary the whole sale
        AdapterView<?> limitList = (AdapterView<?>) main.findViewById(R.id.module_time_limit_list);
        assertEquals(2, limitList.getAdapter().getCount());
        limitList.performItemClick(null, 1, 0);
        assertEquals("5", nextStarted(main, GoodsDetailActivity.class).getStringExtra("good_id"));
        main.findViewById(R.id.module_time_limit_summary).performClick();
        nextStarted(main, TimeLimitGoodsListActivity.class);

        // goods list: four goods two to a row; 更多 opens a category's list
        main.findViewById(R.id.home_goods_header).performClick();
        assertEquals("12", nextStarted(main, CategoryGoodsListActivity.class).getStringExtra("cat_id"));
        ViewGroup grid = (ViewGroup) main.findViewById(R.id.home_goods_grid);
        assertEquals(2, grid.getChildCount());
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        assertEquals("12", nextStarted(main, GoodsDetailActivity.class).getStringExtra("good_id"));
    }

    /** The pager's cell of banner index. */
    private static View bannerCell(ViewPager pager, int index) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (Integer.valueOf(index).equals(pager.getChildAt(i).getTag())) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no cell of banner " + index);
    }
}
