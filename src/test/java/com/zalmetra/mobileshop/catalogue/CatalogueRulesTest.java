/*
 * Exercises the goods-list loader and the filter presenter directly against the stub server, with
 * no screen involved. Each test hands a counting listener to the presenter and waits until the
 * count equals the number of requests sent so far, so every answer has arrived before the
 * presenter's public fields are read. The first test pages through one sorted goods list and then
 * changes the sort. The second feeds one Filter object, changed step by step, into the category,
 * price-range and brand option requests.
 */
package com.zalmetra.mobileshop.catalogue;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.ServerTestCase;
import com.zalmetra.mobileshop.presenter.FilterPresenter;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.Category;
import com.zalmetra.mobileshop.protocol.entity.PriceRange;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * The rules the goods lists and the search filter rest on: sort orders, the end of paging, and
 * filter choices that follow the rest of the filter.
 */
public class CatalogueRulesTest extends ServerTestCase {

    /** Counts the answers a presenter got. */
    private static final class Answers implements RequestListener {
        /**
         * Only ever incremented, from onResponse; one counter serves a whole test, compared
         * against the running total of requests.
         */
        int count;

        @Override
        public void onResponse(String url, JSONObject json, AjaxStatus status) {
            count++;
        }
    }

    @Test
    public void sortOrdersAndPagingEnd() {
        GoodsListLoader loader = new GoodsListLoader(RuntimeEnvironment.getApplication());
        Answers answers = new Answers();
        loader.setRequestListener(answers);
        Filter filter = new Filter();
        filter.sortType = SortConstants.PRICE_DESC;
        loader.load(filter, true);
        // Waiting on the count rather than on the list size means the answer is known to have
        // arrived even when the list it produced is empty.
        waitUntil("the goods", () -> answers.count == 1);
        assertEquals(12, loader.goods.size());
        // Starting at 1 compares each goods with the one before it; equal prices pass, only a rise
        // fails.
        for (int i = 1; i < loader.goods.size(); i++) {
            double before = Double.parseDouble(loader.goods.get(i - 1).price);
            double after = Double.parseDouble(loader.goods.get(i).price);
            assertFalse(loader.goods.get(i).name + " after a cheaper one", after > before);
        }
        // Twelve goods make up the whole list, so after the first page the loader already knows
        // there is no more.
        assertFalse(loader.hasMore);

        // the next page of the same filter is empty and leaves the list as it is
        loader.load(filter);
        waitUntil("the next page", () -> answers.count == 2);
        assertEquals(12, loader.goods.size());

        // another sort starts again at the first page: best sellers first
        filter.sortType = SortConstants.SALE;
        loader.load(filter);
        waitUntil("the best sellers", () -> answers.count == 3);
        assertEquals(12, loader.goods.size());
        assertEquals("芒果干 200g×2", loader.goods.get(0).name);
    }

    @Test
    public void filterChoicesFollowTheRestOfTheFilter() {
        FilterPresenter presenter = new FilterPresenter(RuntimeEnvironment.getApplication());
        Answers answers = new Answers();
        presenter.setRequestListener(answers);
        Filter filter = new Filter();
        filter.brandId = "4";
        presenter.requestCategoryOptions(filter);
        waitUntil("the categories", () -> answers.count == 1);
        // The brand alone narrows the categories to these three, in this order.
        assertEquals(List.of("女装", "鞋靴", "箱包"), names(presenter.categories));

        // The category is added on top of the brand, so the price ranges reflect both.
        filter.categoryId = "21";
        presenter.requestPriceRangeOptions(filter);
        waitUntil("the price ranges", () -> answers.count == 2);
        List<String> ranges = new ArrayList<>();
        for (PriceRange range : presenter.priceRanges) {
            ranges.add(range.min + "~" + range.max);
        }
        assertEquals(List.of("200~300", "300~500"), ranges);

        // The brand is cleared and another category chosen, while the first price range from the
        // previous answer is kept; with that range no brand qualifies, without it exactly one
        // does.
        filter.brandId = null;
        filter.categoryId = "3";
        filter.priceRange = presenter.priceRanges.get(0);
        presenter.requestBrandOptions(filter);
        waitUntil("the brands", () -> answers.count == 3);
        assertEquals(0, presenter.brands.size());
        filter.priceRange = null;
        presenter.requestBrandOptions(filter);
        waitUntil("the brands of all prices", () -> answers.count == 4);
        assertEquals(1, presenter.brands.size());
        assertEquals("山野良品", presenter.brands.get(0).name);
    }

    /**
     * Keeps list order, so the assertion checks order as well as content.
     */
    private static List<String> names(List<Category> categories) {
        List<String> names = new ArrayList<>();
        for (Category category : categories) {
            names.add(category.name);
        }
        return names;
    }
}
