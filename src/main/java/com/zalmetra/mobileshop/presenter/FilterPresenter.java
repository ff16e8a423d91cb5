/*
 * Asks the server for the category, brand and price-range choices that match a filter, and keeps
 * each kind of answer in its own public list. Each request method passes its command to request,
 * which adds the filter's narrowing params through GoodsListLoader.putFilter plus the keyword,
 * then executes. onApiSuccess routes each answer by its command, so the three loads can run in any
 * order and each answer replaces only its own list.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.BRAND;
import com.zalmetra.mobileshop.protocol.entity.Category;
import com.zalmetra.mobileshop.protocol.entity.PriceRange;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * The choices of the search filter screen: the categories, brands and price ranges that still
 * find goods of the filter's keyword together with the rest of the filter.
 */
public class FilterPresenter extends BasePresenter {

    /**
     * These strings are both what is sent and what onApiSuccess compares request.cmd against, so
     * changing one changes which list its answer fills.
     */
    public static final String CMD_CATEGORIES = "Search.getCategoryOptions";
    public static final String CMD_BRANDS = "Search.getBrandOptions";
    public static final String CMD_PRICE_RANGES = "Search.getPriceRangeOptions";

    /**
     * The lists are final and refilled in place, so a view holding one sees each new answer; a
     * list changes only when its own answer arrives or through clearCategoryOptions.
     */
    public final ArrayList<BRAND> brands = new ArrayList<>();
    public final ArrayList<Category> categories = new ArrayList<>();
    public final ArrayList<PriceRange> priceRanges = new ArrayList<>();

    public FilterPresenter(Context context) {
        super(context);
    }

    public void requestCategoryOptions(Filter filter) {
        request(CMD_CATEGORIES, filter);
    }

    public void requestBrandOptions(Filter filter) {
        request(CMD_BRANDS, filter);
    }

    public void requestPriceRangeOptions(Filter filter) {
        request(CMD_PRICE_RANGES, filter);
    }

    /** The category is given already: no category choices. */
    public void clearCategoryOptions() {
        categories.clear();
    }

    /**
     * putFilter leaves out empty or "0" ids and a 0~0 price range, so the keyword may go out with
     * nothing but the sort type beside it.
     */
    private void request(String cmd, Filter filter) {
        ApiRequest request = new ApiRequest(cmd);
        GoodsListLoader.putFilter(request, filter);
        request.param("keyword", filter.keyword);
        execute(request);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // A null data array leaves the matching list cleared and empty; a JSONException on an
        // element stops the loop, with the elements read before it kept.
        JSONArray array = request.dataArray();
        if (CMD_BRANDS.equals(request.cmd)) {
            brands.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                BRAND brand = new BRAND();
                brand.fromJson(array.getJSONObject(i));
                brands.add(brand);
            }
        } else if (CMD_CATEGORIES.equals(request.cmd)) {
            categories.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                Category category = new Category();
                category.fromJson(array.getJSONObject(i));
                categories.add(category);
            }
        } else if (CMD_PRICE_RANGES.equals(request.cmd)) {
            priceRanges.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                PriceRange range = new PriceRange();
                range.fromJson(array.getJSONObject(i));
                priceRanges.add(range);
            }
        }
    }
}
