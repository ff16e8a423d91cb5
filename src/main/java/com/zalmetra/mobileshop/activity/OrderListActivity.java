/*
 * Shows the user's orders in five tabs, one OrderListFragment per order type, inside a ViewPager
 * with a sliding tab strip. orderTypes and orderFragments share one index, which is also the tab
 * index. initFragments fills the list before the pager adapter reads it. The starting tab comes
 * from the "order_type" extra, and onNewIntent reselects it when a new intent arrives. Results
 * from the order detail screen refresh the current tab or switch tabs, and the back button
 * finishes with RESULT_OK.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.external.widget.PagerSlidingTabStrip;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.OrderListFragment;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends BaseActivity implements View.OnClickListener {
    private static String ORDER_TYPE_KEY = "order_type";
    /**
     * Matches the request code OrderInfoActivity.start uses, so only results from that screen are
     * handled below.
     */
    private static int REQUEST_CODE = 80;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Order type codes by tab index; 40 at index 0 is also the default type when the extra is
     * absent.
     */
    private int[] orderTypes = new int[]{40, 0, 10, 20, 30};
    /**
     * Filled by initFragments in tab order; instantiateItem later swaps in the fragments the pager
     * actually holds.
     */
    private List<OrderListFragment> orderFragments = new ArrayList();

    final class OrderPagerAdapter extends FragmentStatePagerAdapter implements ViewPager.OnPageChangeListener {
        private OrderListActivity activity = OrderListActivity.this;
        /**
         * Titles follow the same order as orderTypes and are read by getPageTitle.
         */
        private final String[] titles = new String[]{this.activity.getString(R.string.balance_type_all), this.activity.getString(R.string.balance_type_wait_pay), this.activity.getString(R.string.balance_type_wait_ship), this.activity.getString(R.string.balance_type_wait_receipt), this.activity.getString(R.string.balance_type_wait_comment)};

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private OrderListFragment getOrderFragment(int position) {
            return this.activity.orderFragments.get(position);
        }

        @Override
        public int getCount() {
            return this.activity.orderFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return this.activity.orderFragments.get(position);
        }

        // Keeps the list pointing at the fragment the pager actually shows, including restored ones.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            OrderListFragment fragment = (OrderListFragment) super.instantiateItem(container, position);
            // set, not add, keeps the list at five entries with indexes matching tabs; after a
            // restore, the system-recreated fragment replaces the new one from initFragments, so
            // refresh and onSelected reach the page on screen.
            this.activity.orderFragments.set(position, fragment);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return this.titles[position];
        }

        @Override
        public void onPageScrollStateChanged(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Pages are always recreated
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public void onPageSelected(int position) {
        }
    }

    public static void start(Activity activity, int orderType) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra(ORDER_TYPE_KEY, orderType);
        // Removes activities above an existing instance of this one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    public static void start(Context context, int orderType) {
        Intent intent = new Intent(context, OrderListActivity.class);
        intent.putExtra(ORDER_TYPE_KEY, orderType);
        context.startActivity(intent);
    }

    public static void startForResult(Activity activity, int orderType) {
        Intent intent = new Intent(activity, OrderListActivity.class);
        intent.putExtra(ORDER_TYPE_KEY, orderType);
        // Request code 2 is for the caller; finishWithResult answers it with RESULT_OK.
        activity.startActivityForResult(intent, 2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A tag already set is kept; only an empty one becomes "order".
        if (TextUtils.isEmpty(pageTag)) {
            pageTag = "order";
        }
        setContentView(R.layout.activity_order_list);
        // Must run before the pager adapter is set and before setOffscreenPageLimit reads the list
        // size, both of which need all five fragments.
        initFragments();
        ((TextView) findViewById(R.id.top_view_text)).setText(R.string.balance_my);
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
        TextView rightType = (TextView) findViewById(R.id.top_right_text);
        rightType.setText("关于物流");
        // The logistics link is wired up but hidden.
        rightType.setVisibility(View.GONE);
        rightType.setOnClickListener(this);
        String orderNotice = AppConfig2.getInstance().orderNotice.text;
        // The notice bar shows only when the config supplies text.
        if (!TextUtils.isEmpty(orderNotice)) {
            View layout = findViewById(R.id.order_notice_layout);
            layout.setOnClickListener(this);
            layout.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.order_notice)).setText(orderNotice);
        }
        this.viewPager = (ViewPager) findViewById(R.id.order_list_pager);
        this.viewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));
        // A limit equal to the page count, five, keeps every page alive, so switching tabs does
        // not rebuild them.
        this.viewPager.setOffscreenPageLimit(this.orderFragments.size());
        this.tabStrip = (PagerSlidingTabStrip) findViewById(R.id.order_list_tab);
        setupTabStrip();
        this.tabStrip.setViewPager(this.viewPager);
        this.tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public final void onPageSelected(int position) {
                // The position is a tab index, so it picks the matching fragment from
                // orderFragments to notify.
                orderFragments.get(position).onSelected();
            }

            @Override
            public final void onPageScrollStateChanged(int state) {
            }
        });
        // Selecting the tab after the adapter and strip are set ensures setCurrentItem has pages
        // to move to.
        selectOrderType(getIntent().getIntExtra(ORDER_TYPE_KEY, 40));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the new intent; without it the old extra
        // would be read again.
        setIntent(intent);
        selectOrderType(getIntent().getIntExtra(ORDER_TYPE_KEY, 40));
    }

    private int getCurrentPageIndex() {
        return this.viewPager.getCurrentItem();
    }

    private void setupTabStrip() {
        // The size is given as 13 dp and converted to pixels for this screen's density.
        this.tabStrip.setTextSize(ToastUtils.dpToPx(this, 13));
        this.tabStrip.setShouldExpand(true);
        this.tabStrip.setDividerColor(ContextCompat.getColor(this, R.color.transparent));
        this.tabStrip.setUnderlineColor(ContextCompat.getColor(this, R.color.transparent));
        this.tabStrip.setTabPaddingLeftRight(0);
        // Called after the style setters so the tabs are redrawn with them.
        this.tabStrip.updateTabStyles();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handles only RESULT_OK for code 80, the code OrderInfoActivity.start uses. No data
        // refreshes the current tab, and op 1 or 3 does too. Op 2 jumps to type 10, the third tab,
        // and any other op is ignored.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE) {
            if (data == null) {
                this.orderFragments.get(this.viewPager.getCurrentItem()).refresh();
                return;
            }
            switch (data.getIntExtra("op", 0)) {
                case 1:
                case 3:
                    this.orderFragments.get(this.viewPager.getCurrentItem()).refresh();
                    return;
                case 2:
                    selectOrderType(10);
                    return;
                default:
                    return;
            }
        }
    }

    private void selectOrderType(int orderType) {
        // Unknown codes fall through to index 0: for example 20 matches orderTypes[3] and picks
        // tab 3, while 99 matches none and picks tab 0.
        int index = 0;
        if (orderType == this.orderTypes[3]) {
            index = 3;
        } else if (orderType == this.orderTypes[1]) {
            index = 1;
        } else if (orderType == this.orderTypes[2]) {
            index = 2;
        } else if (orderType == this.orderTypes[0]) {
            index = 0;
        } else if (orderType == this.orderTypes[4]) {
            index = 4;
        }
        // false switches tabs without the page-scroll animation.
        this.viewPager.setCurrentItem(index, false);
    }

    private void finishWithResult() {
        // RESULT_OK tells a startForResult caller that the list was left through the back
        // button.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_notice_layout:
                // The URL comes from the same config entry whose text made the notice bar visible.
                UrlRouter.open(this, AppConfig2.getInstance().orderNotice.url, false);
                return;
            case R.id.top_right_text:
                WebViewActivity.start(this, AppConfig.getLogisticsUrl());
                return;
            case R.id.top_view_back:
                finishWithResult();
                return;
            default:
                return;
        }
    }

    private void initFragments() {
        // Each fragment takes the type at its own index, so creation order fixes the tab order.
        OrderListFragment orderListFragment0 = new OrderListFragment();
        orderListFragment0.setOrderType(this.orderTypes[0]);
        this.orderFragments.add(orderListFragment0);
        OrderListFragment orderListFragment1 = new OrderListFragment();
        orderListFragment1.setOrderType(this.orderTypes[1]);
        this.orderFragments.add(orderListFragment1);
        OrderListFragment orderListFragment2 = new OrderListFragment();
        orderListFragment2.setOrderType(this.orderTypes[2]);
        this.orderFragments.add(orderListFragment2);
        OrderListFragment orderListFragment3 = new OrderListFragment();
        orderListFragment3.setOrderType(this.orderTypes[3]);
        this.orderFragments.add(orderListFragment3);
        OrderListFragment orderListFragment4 = new OrderListFragment();
        orderListFragment4.setOrderType(this.orderTypes[4]);
        this.orderFragments.add(orderListFragment4);
    }
}
