/*
 * Shows shipment tracking for an order, one swipeable page per sub-order. start() puts the
 * SubOrder list into the intent under "sub_orders". onCreate reads it back and builds an
 * OrderExpressFragment for each sub-order whose invoiceId is non-empty, passing that sub-order as
 * the "sub_order" argument. The fragments go to PackagePagerAdapter inside a ViewPager, which is
 * bound to a tab strip that is hidden when there is at most one page. The top bar offers back
 * navigation and a customer-service entry.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.external.widget.PagerSlidingTabStrip;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.OrderExpressFragment;
import com.zalmetra.mobileshop.protocol.entity.SubOrder;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看物流界面
 * 这个Activity承载了多个OrderExpressFragment 每个Fragment就是一个查看物流的内容
 */
public class ExpressActivity extends BaseActivity {
    /**
     * Filled once in onCreate and handed to the adapter by reference, so its order is both the
     * page order and the tab numbering.
     */
    private ArrayList<OrderExpressFragment> fragments = new ArrayList<OrderExpressFragment>();

    /**
     * 入口函数 用于启动该类
     *
     * @param context   上下文，可用于启动界面
     * @param sub_order 子订单信息
     */
    public static void start(Context context, ArrayList<SubOrder> sub_order) {
        Intent intent = new Intent(context, ExpressActivity.class);
        // The key "sub_orders" must match the one onCreate reads with getParcelableArrayListExtra.
        intent.putExtra("sub_orders", sub_order);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.express_activity);

        ArrayList<SubOrder> sub_orders = getIntent().getParcelableArrayListExtra("sub_orders");
        // A missing or empty list shows a toast and finishes; the return stops the rest of
        // onCreate from building views for a finishing activity.
        if (sub_orders == null || sub_orders.size() == 0) {
            ToastUtils.showToast(this, R.string.express_order_id_empty, Toast.LENGTH_SHORT);
            finish();
            return;
        }
        for (SubOrder so : sub_orders) {
            // 跳过 invoiceId 为空的子订单
            boolean flag = !TextUtils.isEmpty(so.invoiceId) ? true : false;
            if (!flag)
                continue;
            OrderExpressFragment fragment = new OrderExpressFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("sub_order", so);
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }

        PagerSlidingTabStrip indicator = (PagerSlidingTabStrip) findViewById(R.id.indicator);
        // Tab sizes are given in dp and converted to pixels for the current screen density.
        indicator.setTextSize(ToastUtils.dpToPx(this, 15));
        indicator.setDividerColor(ContextCompat.getColor(this, R.color.transparent));
        indicator.setTabPaddingLeftRight(ToastUtils.dpToPx(this, 16));
        indicator.setShouldExpand(true);
        indicator.setUnderlineColor(getResources().getColor(R.color.transparent));

        ViewPager mViewPager = (ViewPager) findViewById(R.id.pager);
        PackagePagerAdapter mAdapter = new PackagePagerAdapter(getSupportFragmentManager());
        mAdapter.setFragments(fragments);
        mViewPager.setAdapter(mAdapter);
        // The pager must already have its adapter here, because the strip reads page count and
        // titles from it.
        indicator.setViewPager(mViewPager);

        // With zero or one page the tabs carry no choice, so the strip is removed from layout.
        if (fragments.size() <= 1) {
            indicator.setVisibility(View.GONE);
        }

        initTopBar();
    }

    private void initTopBar() {
        ((TextView) findViewById(R.id.top_view_text)).setText(getString(R.string.express_title));
        findViewById(R.id.top_view_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        TextView mRightText = (TextView) findViewById(R.id.top_right_text);
        mRightText.setVisibility(View.VISIBLE);
        mRightText.setText(getString(R.string.profile_custom_service));
        mRightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtils.startCustomService(ExpressActivity.this);
            }
        });
    }

    /**
     * Serves the prebuilt fragments by position and titles each page with the express_package
     * string plus a 1-based index. Position 0 therefore reads as that string followed by "1".
     */
    final class PackagePagerAdapter extends FragmentPagerAdapter {
        private List<OrderExpressFragment> fragments = new ArrayList<OrderExpressFragment>();
        private ExpressActivity activity = ExpressActivity.this;

        public PackagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public final void setFragments(List<OrderExpressFragment> fragments) {
            // Keeps the caller's list itself rather than a copy, then notifies the pager so it
            // re-reads the count.
            this.fragments = fragments;
            notifyDataSetChanged();
        }

        @Override
        public final Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public final int getCount() {
            return this.fragments.size();
        }

        @Override
        public final CharSequence getPageTitle(int position) {
            return this.activity.getString(R.string.express_package) + (position + 1);
        }
    }
}
