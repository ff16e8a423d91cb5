/*
 * Loads the category tree and the brand list through two commands on one presenter, each into its
 * own list. onApiSuccess tells the replies apart by request.cmd, so one instance can serve both
 * loads while the other list stays untouched.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.BRAND;
import com.zalmetra.mobileshop.protocol.entity.CategoryEntity;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The category tree (top-level categories with their sub-categories) and the brand hall.
 */
public class CategoryPresenter extends BasePresenter {

    public static final String CMD_CATEGORIES = "Category.getAllCatsV2";
    public static final String CMD_BRANDS = "Brand.getList";

    public final List<CategoryEntity> categories = new ArrayList<>();
    public final List<BRAND> brands = new ArrayList<>();

    public CategoryPresenter(Context context) {
        super(context);
    }

    public void loadCategories() {
        run(CMD_CATEGORIES);
    }

    public void loadBrands() {
        run(CMD_BRANDS);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // Both replies carry their items as the data array, so it is read once before branching; a
        // null array leaves the chosen list empty after its clear.
        JSONArray array = request.dataArray();
        if (CMD_CATEGORIES.equals(request.cmd)) {
            // Clearing before the loop makes a reload replace the list instead of appending the
            // same items again.
            categories.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                CategoryEntity category = new CategoryEntity();
                category.fromJson(array.getJSONObject(i));
                categories.add(category);
            }
        } else if (CMD_BRANDS.equals(request.cmd)) {
            brands.clear();
            for (int i = 0; array != null && i < array.length(); i++) {
                BRAND brand = new BRAND();
                brand.fromJson(array.getJSONObject(i));
                brands.add(brand);
            }
        }
    }
}
