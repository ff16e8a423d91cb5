/*
 * Two-tab screen that pairs a CategoryFragment and a BrandFragment in a ViewPager under a
 * PagerSlidingTabStrip. onCreate binds the header and pager views, then builds the fragments,
 * adapter and styled tab strip, and finally selects the tab named by the `action` extra. The start
 * helper is private, so only this class can use it to launch the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.external.widget.PagerSlidingTabStrip;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.BrandFragment;
import com.zalmetra.mobileshop.checkout.CategoryFragment;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class CategoryBrandActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled once by createFragments; the adapter keeps a reference to this same list.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    /**
     * `action` is the tab index: 0 opens the category page and 1 opens the brand page.
     */
    private static void start(Context context, int action) {
        Intent intent = new Intent(context, CategoryBrandActivity.class);
        intent.putExtra("action", action);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_brand);
        bindViews();
        setupTabs();

        // A missing extra defaults to 0; ViewPager clamps values outside 0..1 to the nearest tab.
        int action = getIntent().getIntExtra("action", 0);
        viewPager.setCurrentItem(action);
    }

    private void bindViews() {
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.top_search)).setOnClickListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTab);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
    }

    /**
     * Order matters: the fragments must exist before the adapter is built, and the strip reads the
     * pager's adapter, so setViewPager comes after setAdapter. The style setters take effect
     * through updateTabStyles at the end.
     */
    private void setupTabs() {
        createFragments();
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        viewPager.setAdapter(new CategoryPagerAdapter(supportFragmentManager, fragments));
        tabStrip.setViewPager(viewPager);
        // Text size is given in pixels, converted here from 15dp.
        tabStrip.setTextSize(ToastUtils.dpToPx(this, 15));
        tabStrip.setDividerColor(getResources().getColor(R.color.transparent));
        tabStrip.setTabPaddingLeftRight(ToastUtils.dpToPx(this, 16));
        tabStrip.setUnderlineColor(getResources().getColor(R.color.transparent));
        tabStrip.updateTabStyles();
    }

    private void createFragments() {
        CategoryFragment fragment = new CategoryFragment();
        fragments.add(fragment);
        BrandFragment brandFragment = new BrandFragment();
        fragments.add(brandFragment);
    }

    /**
     * FragmentPagerAdapter keeps both fragments in memory once created. The `titles` array is
     * indexed in parallel with the fragment list, so its order must match createFragments.
     */
    final class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> fragments;
        private String[] titles = {"分类", "品牌馆"};

        /**
         * Takes the caller's list as is, so the activity and the adapter share one list.
         */
        public CategoryPagerAdapter(FragmentManager fm, List fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back and search icons register this listener.
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
    }
}
