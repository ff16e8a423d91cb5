/*
 * Lists goods for a second-level category. It is opened with `cat_name` and `cat_id`, loads the
 * whole category tree through CategoryPresenter, finds the parent whose children include `cat_id`,
 * and shows one GoodsFragment page per sibling, starting on that child. Tapping the title or arrow
 * opens a dropdown of parent categories; choosing one replaces the pager adapter with that
 * parent's children. The sort picked in PriceSortView is kept in `sortType` and pushed to the
 * visible page at once, and to other pages as they are selected.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.external.widget.PagerSlidingTabStrip;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsPagerAdapter;
import com.zalmetra.mobileshop.checkout.GoodsFragment;
import com.zalmetra.mobileshop.popup.CategoryDropdown;
import com.zalmetra.mobileshop.presenter.CategoryPresenter;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.CategoryEntity;
import com.zalmetra.mobileshop.util.AnimationUtil;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.PriceSortView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品二级类目商品列表
 */
public class CategoryGoodsListActivity extends BaseActivity implements View.OnClickListener {
    private String catName;
    private String catId;
    /**
     * Index of `catId` among the selected parent's children; the pager opens on this page.
     */
    private int currentPosition;
    LoadingView loadingView;

    /**
     * Stays null until the tree loads; onClick treats null as "not loaded yet".
     */
    private List<CategoryEntity> categories;
    private CategoryEntity selectedCategory;

    private CategoryPresenter categoryPresenter;
    private PriceSortView sortView;
    ViewPager viewPager;
    private TextView titleView;
    private ImageView expandIcon;
    View contentView;
    private PagerSlidingTabStrip tabStrip;
    GoodsPagerAdapter pagerAdapter;
    // 当前页面的fragment
    GoodsFragment currentFragment;
    /**
     * Last sort the user picked. Each page keeps its own copy and is refreshed only when its copy
     * differs from this one.
     */
    String sortType = SortConstants.SORT_DEFAULT;
    private CategoryDropdown dropdown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_goods_list);
        Intent intent = getIntent();
        // `cat_name` is shown only when no parent contains `cat_id`; otherwise the parent's name
        // is the title.
        if (intent != null) {
            catName = intent.getStringExtra("cat_name");
            catId = intent.getStringExtra("cat_id");
        }
        findViewById(R.id.top_view_back).setOnClickListener(this);
        sortView = (PriceSortView) findViewById(R.id.top_view_price_sort);
        sortView.setVisibility(View.GONE);
        // Only the visible page is refreshed now; the others catch up in onPageSelected when they
        // are shown.
        sortView.setOnSortChangeListener(new PriceSortView.PriceSortChangeListener() {
            @Override
            public void onSortChanged(String sort) {
                sortType = sort;
                currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                currentFragment.sortType = sortType;
                currentFragment.refresh();
            }
        });

        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setOnClickListener(this);
        expandIcon = (ImageView) findViewById(R.id.top_view_icon_expand);
        expandIcon.setOnClickListener(this);
        contentView = findViewById(R.id.content);
        // Content stays hidden until the category tree arrives or fails.
        contentView.setVisibility(View.GONE);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(View.GONE);
                loadingView.showLoading();
                // Retry reloads the whole tree, not just the goods.
                categoryPresenter.loadCategories();
            }
        });
        loadingView.showLoading();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setAutoExpand(true);
        tabStrip.setScrollOffset(0);
        tabStrip.setTextSize(ToastUtils.dpToPx(this, 12));
        viewPager = (ViewPager) findViewById(R.id.product_list_viewpager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new GoodsPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);

        categoryPresenter = new CategoryPresenter(this);
        categoryPresenter.setRequestListener(this);
        categoryPresenter.loadCategories();

    }

    @Override
    public void onDataLoaded(String url, JSONObject obj, AjaxStatus status) throws JSONException {
        // Only the category tree response is handled here.
        if ("Category.getAllCatsV2".equals(CategoryPresenter.getApiMethod(url))) {
            contentView.setVisibility(View.VISIBLE);
            sortView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
            categories = categoryPresenter.categories;

            // find the parent category whose children contain catId
            search:
            for (CategoryEntity category : categoryPresenter.categories) {
                for (int j = 0; j < category.children.size(); j++) {
                    if (category.children.get(j).id.equals(catId)) {
                        selectedCategory = category;
                        currentPosition = j;
                        break search;
                    }
                }
            }
            // No matching parent means there is nothing to page through, so the empty view is
            // shown instead.
            if (null == selectedCategory) {
                showEmpty();
            } else {
                // The dropdown is built here so the first tap can show it straight away.
                initDropdown();
                showCategory(selectedCategory.children);
            }
        }
    }

    private void showEmpty() {
        sortView.setVisibility(View.GONE);
        expandIcon.setVisibility(View.GONE);
        titleView.setText(catName);
        // The title is made unclickable and the arrow is hidden, so the dropdown cannot open on
        // the empty view.
        titleView.setClickable(false);
        contentView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.showEmptyView();
        loadingView.setEmptyBtnVisible(false);
    }

    private void showCategory(List<CategoryEntity> categories) {
        titleView.setText(selectedCategory.name);
        expandIcon.setVisibility(View.VISIBLE);
        // The tab strip is hidden when the parent has no children.
        if (categories.size() > 0)
            tabStrip.setVisibility(View.VISIBLE);
        else
            tabStrip.setVisibility(View.GONE);
        // The categories are given to the adapter before the strip attaches, so the strip builds
        // its tabs from the new list.
        pagerAdapter.setCategories(categories);
        tabStrip.setViewPager(viewPager);
        // Page changes are observed through the strip, which passes the pager's events on to this
        // listener.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentFragment = pagerAdapter.getFragment(position);
                // A page that already uses the current sort is not reloaded when it is revisited.
                if (!sortType.equals(currentFragment.sortType)) {
                    currentFragment.sortType = sortType;
                    currentFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Jumps to the requested child without a scroll animation.
        viewPager.setCurrentItem(currentPosition, false);
    }

    private void switchCategory(CategoryEntity category) {
        // A fresh adapter is created instead of updating the old one; the strip's page listener
        // still reaches onPageSelected through `pagerAdapter`, which now names the new adapter.
        pagerAdapter = new GoodsPagerAdapter(getSupportFragmentManager(), category.children);
        viewPager.setAdapter(pagerAdapter);
        // The sort control goes back to the default for the new category.
        sortView.setSortType(SortConstants.SORT_DEFAULT);
        // The strip rebuilds its tabs from the new adapter before the first page is selected.
        tabStrip.notifyDataSetChanged();
        viewPager.setCurrentItem(0);
        titleView.setText(category.name);
    }

    private void bindViews() {
        findViewById(R.id.top_view_back).setOnClickListener(this);

        sortView = (PriceSortView) findViewById(R.id.top_view_price_sort);
        sortView.setVisibility(View.GONE);
        sortView.setOnSortChangeListener(new PriceSortView.PriceSortChangeListener() {
            @Override
            public void onSortChanged(String sort) {
                sortType = sort;
                currentFragment = pagerAdapter.getFragment(viewPager.getCurrentItem());
                currentFragment.sortType = sortType;
                currentFragment.refresh();
            }
        });


        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setOnClickListener(this);
        expandIcon = (ImageView) findViewById(R.id.top_view_icon_expand);
        expandIcon.setOnClickListener(this);
        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contentView.setVisibility(View.GONE);
                loadingView.showLoading();
            }
        });
        loadingView.showLoading();

        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        tabStrip.setAutoExpand(true);
        tabStrip.setScrollOffset(0);
        tabStrip.setTextSize(ToastUtils.dpToPx(this, 12));
        viewPager = (ViewPager) findViewById(R.id.product_list_viewpager);
        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new GoodsPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen directly, even while the dropdown is open.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_text:
            case R.id.top_view_icon_expand:
                // Taps before the categories arrive are ignored; the dropdown is built on the first
                // tap after that if onDataLoaded has not built it.
                if (categories == null)
                    break;
                if (dropdown == null)
                    initDropdown();
                // Each tap toggles the dropdown and turns the arrow to match.
                if (dropdown.isShowing())
                    hideDropdown();
                else
                    showDropdown();
                break;
        }
    }

    /**
     * Item positions map straight to `categories`, the same order CategoryListAdapter shows. The
     * dismiss listener turns the arrow back down whenever the panel closes.
     */
    private void initDropdown() {
        dropdown = new CategoryDropdown(this);
        dropdown.setAdapter(new CategoryListAdapter());
        dropdown.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                hideDropdown();
                switchCategory(categories.get(position));
            }
        });
        dropdown.setDropdownPanelListener(new CategoryDropdown.DropdownPanelListener() {
            @Override
            public void onDismiss() {
                expandIcon.clearAnimation();
                expandIcon.startAnimation(AnimationUtil.createRotateDownAnimation(true));
            }
        });
    }

    private void showDropdown() {
        // The panel is anchored to the header bar.
        dropdown.show(findViewById(R.id.top_view));
        expandIcon.clearAnimation();
        expandIcon.startAnimation(AnimationUtil.createRotateUpAnimation(true));
    }

    private void hideDropdown() {
        expandIcon.clearAnimation();
        expandIcon.startAnimation(AnimationUtil.createRotateDownAnimation(true));
        dropdown.dismiss();
    }

    /**
     * Shows the top-level categories by name from the shared `categories` field, so it must only
     * be used after the tree has loaded.
     */
    final class CategoryListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every id is 0; the click listener relies on position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is a plain TextView created once and reused through `convertView`; only its
            // text changes per position.
            if (convertView == null) {
                convertView = new TextView(CategoryGoodsListActivity.this);
                ((TextView) convertView).setTextColor(getResources().getColor(R.color.TextColorGrayDark));
                ((TextView) convertView).setMinHeight(ToastUtils.dpToPx(CategoryGoodsListActivity.this, 40));
                ((TextView) convertView).setGravity(Gravity.CENTER);
                // The row stays unclickable so taps reach the dropdown's item click listener.
                convertView.setClickable(false);
            }
            ((TextView) convertView).setText(categories.get(position).name);
            return convertView;
        }
    }
}
