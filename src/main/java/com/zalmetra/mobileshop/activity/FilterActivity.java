/*
 * Lets the user pick a brand, a category and a price range for a search Filter, then hands that
 * Filter back to the caller. onCreate takes the Filter passed in the intent, or a new one, and
 * wires each section's option list and collapsible header. It then has FilterPresenter request the
 * option lists, and onRequestSuccess renders whichever list arrived into its
 * AdvanceSearchFilterView. Item clicks write the chosen id or range straight into the shared
 * filter field, so the Complete button only has to return it with RESULT_OK. When a category id is
 * preset, the category section is hidden and category options are not requested, neither at start
 * nor on retry.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.FilterPresenter;
import com.zalmetra.mobileshop.protocol.entity.BRAND;
import com.zalmetra.mobileshop.protocol.entity.Category;
import com.zalmetra.mobileshop.protocol.entity.PriceRange;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.view.AdvanceSearchFilterView;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类筛选页
 */
public class FilterActivity extends BaseActivity implements RequestListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.filter);

		scrollView = (ScrollView) findViewById(R.id.search_scroll);
		loadingView = (LoadingView) findViewById(R.id.loading);
		loadingView.showLoading();
		final BaseActivity activity = this;
		loadingView.setRetryBtnClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry asks for category options only when no category is preset. Brands
				// and prices are always asked for again.
				if (TextUtils.isEmpty(predefineCategoryId)) {
					filterPresenter.requestCategoryOptions(filter);
				}
				filterPresenter.requestBrandOptions(filter);
				filterPresenter.requestPriceRangeOptions(filter);
			}
		});
		// Content stays hidden behind the loading view until onRequestSuccess reveals it on the
		// first successful response.
		scrollView.setVisibility(View.GONE);

		// A caller may pass a Filter under "filter" to preselect options; without one a blank
		// Filter is used, and the render methods then fall back to the all-items tags.
		filter = getIntent().getParcelableExtra("filter");
		if (null == filter) {
			filter = new Filter();
		}
		// Any non-empty value here hides the category section and suppresses category requests,
		// both at start and on retry.
		this.predefineCategoryId = getIntent().getStringExtra("predefine_category_id");

		topTitleText = (TextView) findViewById(R.id.top_view_text);
		topTitleText.setText(R.string.filter);
		topRightText = (TextView) findViewById(R.id.top_right_text);
		topRightText.setText(R.string.common_complete);
		topRightText.setVisibility(View.VISIBLE);
		topRightText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns the same filter object that the item listeners have been editing; if the
				// user never taps an option it goes back as it came in.
				Intent intent = new Intent();
				intent.putExtra("filter", filter);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

		topBackButton = (ImageView) findViewById(R.id.top_view_back);
		topBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving by back sets no result, so the caller gets the default cancelled result
				// and the edits to filter are dropped.
				BaseActivity baseActivity = activity;
				baseActivity.finish();
			}
		});
		brandParentLayout = findViewById(R.id.brand_parent_layout);
		brandFilterView = (AdvanceSearchFilterView) findViewById(R.id.brand_value);
		brandFilterView.setOnItemTextClickListener(new AdvanceSearchFilterView.OnItemTextClickListener() {
			@Override
			public void onItemTextClick(int position, String text) {
				// Row 0 is always the all-brands tag added by renderBrandOptions, so brand rows
				// are offset by one: tapping position 3 reads brands.get(2). The default tag
				// stores brand id "0".
				if (DEFAULT_OPTION_TAG_BRAND.equals(text)) {
					filter.brandId = "0";
				} else {
					filter.brandId = filterPresenter.brands.get(position - 1).id;
				}
			}
		});
		brandArrow = (ImageView) findViewById(R.id.brand_arrow);
		brandTitleLayout = (RelativeLayout) findViewById(R.id.brand_title_layout);
		brandTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the header collapses or expands the options, with the arrow pointing
				// down when collapsed and up when expanded.
				if (brandFilterView.getVisibility() == View.VISIBLE) {
					brandArrow.setImageResource(R.drawable.ic_arrow_down);
					brandFilterView.setVisibility(View.GONE);
				} else {
					brandArrow.setImageResource(R.drawable.ic_arrow_up);
					brandFilterView.setVisibility(View.VISIBLE);
				}
			}
		});
		categoryFilterView = (AdvanceSearchFilterView) findViewById(R.id.category_value);
		categoryFilterView.setOnItemTextClickListener(new AdvanceSearchFilterView.OnItemTextClickListener() {
			@Override
			public void onItemTextClick(int position, String text) {
				// Same one-row offset as the brand list, with "0" stored when the all-categories
				// tag is tapped.
				if (DEFAULT_OPTION_TAG_CATEGORY.equals(text)) {
					filter.categoryId = "0";
				} else {
					filter.categoryId = filterPresenter.categories.get(position - 1).id;
				}
			}
		});
		categoryArrow = (ImageView) findViewById(R.id.category_arrow);
		categoryTitleLayout = (RelativeLayout) findViewById(R.id.category_title_layout);
		categoryTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (categoryFilterView.getVisibility() == View.VISIBLE) {
					categoryArrow.setImageResource(R.drawable.ic_arrow_down);
					categoryFilterView.setVisibility(View.GONE);
				} else {
					categoryArrow.setImageResource(R.drawable.ic_arrow_up);
					categoryFilterView.setVisibility(View.VISIBLE);
				}
			}
		});
		categoryParentLayout = (LinearLayout) findViewById(R.id.category_parent_layout);

		priceParentLayout = (LinearLayout) findViewById(R.id.parent_price_layout);
		priceFilterView = (AdvanceSearchFilterView) findViewById(R.id.price_value);
		priceFilterView.setOnItemTextClickListener(new AdvanceSearchFilterView.OnItemTextClickListener() {
			@Override
			public void onItemTextClick(int position, String text) {
				// The all-prices tag stores a fresh range of 0 to 0 rather than null, so
				// renderPriceOptions later compares it by value and matches no range unless one is
				// exactly 0~0.
				if (DEFAULT_OPTION_TAG_PRICE.equals(text)) {
					filter.priceRange = new PriceRange();
					filter.priceRange.min = 0;
					filter.priceRange.max = 0;
				} else {
					// Stores the presenter's own PriceRange object, reached with the same one-row
					// offset as the other lists.
					filter.priceRange = filterPresenter.priceRanges.get(position - 1);
				}
			}
		});
		priceArrow = (ImageView) findViewById(R.id.price_arrow);
		priceTitleLayout = (RelativeLayout) findViewById(R.id.price_title_layout);
		priceTitleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (priceFilterView.getVisibility() == View.VISIBLE) {
					priceArrow.setImageResource(R.drawable.ic_arrow_down);
					priceFilterView.setVisibility(View.GONE);
				} else {
					priceArrow.setImageResource(R.drawable.ic_arrow_up);
					priceFilterView.setVisibility(View.VISIBLE);
				}
			}
		});

		// Requests start only after every view and listener above is set up, since each response
		// is rendered into those views.
		filterPresenter = new FilterPresenter(this);
		filterPresenter.setRequestListener((RequestListener) this);
		// 是否预定义分类
		if (!TextUtils.isEmpty(predefineCategoryId)) {
			// 若有已选分类id，则无需请求分类选项
			filterPresenter.clearCategoryOptions();
			// Hidden up front because this screen makes no category request in this case.
			categoryParentLayout.setVisibility(View.GONE);
		} else {
			filterPresenter.requestCategoryOptions(filter);
		}
		// Brand and price options are always requested, and each answer arrives separately through
		// onRequestSuccess.
		filterPresenter.requestBrandOptions(filter);
		filterPresenter.requestPriceRangeOptions(filter);
	}

	/**
	 * 渲染品牌选项
	 */
	private void renderBrandOptions() {
		// An empty brand list hides the whole section; otherwise the list is rebuilt from scratch
		// with the all-brands tag first.
		if (filterPresenter.brands.size() == 0) { // 没有品牌选项，隐藏
			brandParentLayout.setVisibility(View.GONE);
		} else {
			brandParentLayout.setVisibility(View.VISIBLE);
			List<String> data = new ArrayList<String>();
			data.add(DEFAULT_OPTION_TAG_BRAND);
			String selectItem = DEFAULT_OPTION_TAG_BRAND;
			for (BRAND brand : filterPresenter.brands) {
				data.add(brand.name);
				// The selection starts as the all-brands tag and becomes the name of the brand
				// whose id equals filter.brandId; with brandId "0" or an unknown id, no brand
				// matches and the default stays.
				if (!TextUtils.isEmpty(filter.brandId) && filter.brandId.equals(brand.id)) {
					selectItem = brand.name;
				}
			}
			brandFilterView.setSelectTag(selectItem);
			brandFilterView.setData(data);
		}
	}

	/**
	 * 渲染分类选项
	 */
	private void renderCategoryOptions() {
		if (filterPresenter.categories.size() == 0) { // 没有分类选项，隐藏
			categoryParentLayout.setVisibility(View.GONE);
		} else {
			categoryParentLayout.setVisibility(View.VISIBLE);
			List<String> data = new ArrayList<String>();
			data.add(DEFAULT_OPTION_TAG_CATEGORY);
			String selectItem = DEFAULT_OPTION_TAG_CATEGORY;
			for (Category category : filterPresenter.categories) {
				data.add(category.name);
				// Preselects the category whose id equals filter.categoryId, otherwise the
				// all-categories tag stays selected.
				if (!TextUtils.isEmpty(filter.categoryId) && filter.categoryId.equals(category.id)) {
					selectItem = category.name;
				}
			}
			categoryFilterView.setSelectTag(selectItem);
			categoryFilterView.setData(data);
		}
	}

	/**
	 * 渲染价格选项
	 */
	private void renderPriceOptions() {
		if (filterPresenter.priceRanges.size() == 0) { // 没有价格选项，隐藏
			priceParentLayout.setVisibility(View.GONE);
		} else {
			priceParentLayout.setVisibility(View.VISIBLE);
			List<String> data = new ArrayList<String>();
			data.add(DEFAULT_OPTION_TAG_PRICE);
			String selectItem = DEFAULT_OPTION_TAG_PRICE;
			for (PriceRange priceRange : filterPresenter.priceRanges) {
				// Each range is labelled min~max, so min 100 and max 500 give "100~500"; the
				// matching label becomes the selection.
				data.add(priceRange.min + "~" + priceRange.max);
				// A range is preselected by equal min and max values, not by object identity, so a
				// Filter passed in by the caller can still match a freshly loaded range.
				if (null != filter.priceRange && filter.priceRange.min == priceRange.min && filter.priceRange.max == priceRange.max) {
					selectItem = priceRange.min + "~" + priceRange.max;
				}
			}
			priceFilterView.setSelectTag(selectItem);
			priceFilterView.setData(data);
		}
	}

	@Override
	public void onRequestSuccess(String key, JSONObject result, AjaxStatus status) throws JSONException {
		// Any successful response, whichever of the three, hides the loading view and reveals the
		// content; the API name parsed from key then picks which section to render.
		loadingView.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		if ("Search.getBrandOptions".equals(FilterPresenter.parseApiName(key))) {
			renderBrandOptions();
		} else if ("Search.getCategoryOptions".equals(FilterPresenter.parseApiName(key))) {
			renderCategoryOptions();
		} else if ("Search.getPriceRangeOptions".equals(FilterPresenter.parseApiName(key))) {
			renderPriceOptions();
		}
	}

	@Override
	public void onRequestError(String s) {
		// Any failed request switches to the network-error view, whose retry button repeats the
		// requests set up in onCreate.
		loadingView.showNetworkError();
	}

	/**
	 * Holds the brands, categories and priceRanges lists that the render methods and item
	 * listeners index into.
	 */
	FilterPresenter filterPresenter;

	/**
	 * Replaced in onCreate by the intent's Filter or a new one; item listeners write into it and
	 * Complete returns it.
	 */
	Filter filter = new Filter();
	private String predefineCategoryId; // 预设分类id
	/**
	 * These labels are both the first row of each list and the text the item listeners compare
	 * against to detect the default choice.
	 */
	private static final String DEFAULT_OPTION_TAG_BRAND = "全部品牌";
	private static final String DEFAULT_OPTION_TAG_PRICE = "全部价格";
	private static final String DEFAULT_OPTION_TAG_CATEGORY = "全部分类";
	private LoadingView loadingView;
	private ScrollView scrollView;

	private ImageView topBackButton;
	private TextView topTitleText;
	private TextView topRightText;

	private View brandParentLayout;
	private RelativeLayout brandTitleLayout;
	private RelativeLayout categoryTitleLayout;
	private RelativeLayout priceTitleLayout;
	private ImageView brandArrow;
	private ImageView categoryArrow;
	private ImageView priceArrow;
	private AdvanceSearchFilterView brandFilterView;
	private AdvanceSearchFilterView categoryFilterView;
	private AdvanceSearchFilterView priceFilterView;
	private LinearLayout categoryParentLayout;
	private LinearLayout priceParentLayout;
}
