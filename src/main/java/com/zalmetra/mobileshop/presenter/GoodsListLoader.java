package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.common.model.SearchResult;
import com.zalmetra.mobileshop.protocol.entity.MAGAZINE;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.view.tagview.Tag;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches goods page by page and gives the search words around it: the goods of a
 * {@link Filter} (Search.goods) into {@link #goods}, the result pages of the search screen
 * (Search.result; its first page also goes into the recent searches), the hot keywords
 * (Search.hotKeywords) and the suggestions for a typed text (Search.suggest).
 */
public class GoodsListLoader extends BasePresenter {

    public static final String CMD_GOODS = "Search.goods";
    public static final String CMD_RESULT = "Search.result";
    public static final String CMD_HOT_KEYWORDS = "Search.hotKeywords";
    public static final String CMD_SUGGEST = "Search.suggest";

    /** goods of a page */
    public static final int PAGE_SIZE = 20;
    /** the recent searches, "|"-joined, oldest first */
    private static final String HISTORY_KEY = "history_search_keywords";
    private static final int HISTORY_SIZE = 9;

    /** The goods loaded so far; goodsList is the same list. */
    public final ArrayList<SIMPLEGOODS> goods = new ArrayList<>();
    public final ArrayList<SIMPLEGOODS> goodsList = goods;
    public boolean hasMore;
    public final List<String> hotKeywords = new ArrayList<>();
    public final List<String> suggestions = new ArrayList<>();

    /** the page the next load(...) asks for, and the filter the loaded pages belong to */
    private int nextPage = 1;
    private String loadedFilter;

    public GoodsListLoader(Context context) {
        super(context);
    }

    public void load(Filter filter) {
        load(filter, false, false);
    }

    public void load(Filter filter, boolean reset) {
        load(filter, reset, false);
    }

    /**
     * Loads the next page of the filter's goods; reset (or a filter other than the one of the
     * pages loaded so far) starts again at page 1, whose answer replaces the list.
     */
    public void load(Filter filter, boolean reset, boolean showLoading) {
        final String key = filterKey(filter);
        if (reset || !key.equals(loadedFilter)) {
            nextPage = 1;
            loadedFilter = key;
        }
        final int page = nextPage;
        ApiRequest request = new ApiRequest(CMD_GOODS) {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
                // the answer of a filter that another filter has replaced meanwhile, or of a page
                // that is no longer the one expected next, is dropped
                if (key.equals(loadedFilter) && page == nextPage) {
                    super.onRequestSuccess(url, json, status);
                }
            }
        };
        putFilter(request, filter);
        request.param("keyword", filter.keyword);
        request.query("page", page).query("size", PAGE_SIZE);
        execute(request, showLoading);
    }

    /** The first page again. */
    public void refresh(Filter filter) {
        load(filter, true, false);
    }

    public void reload(Filter filter, boolean showLoading) {
        load(filter, true, showLoading);
    }

    /**
     * One page of the search screen's result: page 1 starts a new result, a later page (isMore)
     * is added to the lists of previous. The callback gets the whole result so far.
     */
    public void loadSearchResult(final int page, final boolean isMore, final SearchResult previous, Filter filter,
                                 final DataCallback<SearchResult> callback, boolean showLoading) {
        ApiRequest request = new ApiRequest(CMD_RESULT) {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
                JSONObject data = dataObject();
                SearchResult result = new SearchResult();
                result.type = data.optInt("type");
                if (isMore && previous != null && previous.type == result.type) {
                    result.goodsList.addAll(previous.goodsList);
                    result.masinfoList.addAll(previous.masinfoList);
                }
                JSONArray array = data.optJSONArray("goods");
                for (int i = 0; array != null && i < array.length(); i++) {
                    result.goodsList.add(new SIMPLEGOODS(array.getJSONObject(i)));
                }
                array = data.optJSONArray("magazines");
                for (int i = 0; array != null && i < array.length(); i++) {
                    MAGAZINE magazine = new MAGAZINE();
                    magazine.fromJson(array.getJSONObject(i));
                    result.masinfoList.add(magazine);
                }
                array = data.optJSONArray("tags");
                for (int i = 0; array != null && i < array.length(); i++) {
                    result.tags.add(new Tag(array.getString(i)));
                }
                result.hasMore = data.optBoolean("has_more");
                callback.onSuccess(result);
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
                callback.onFailure();
            }
        };
        if (page == 1 && !isMore) {
            addHistory(filter.keywords);
        }
        putFilter(request, filter);
        request.param("keywords", filter.keywords);
        request.param("search_type", filter.searchType);
        request.query("page", page).query("size", PAGE_SIZE);
        execute(request, showLoading);
    }

    public void requestHotKeywords() {
        run(CMD_HOT_KEYWORDS);
    }

    /**
     * Words that complete text: goods names and brands, or only one kind ("brand",
     * "goods_name"); null for both.
     */
    public void searchSuggest(String text, String type) {
        run(CMD_SUGGEST, "keyword", text, "type", type);
    }

    public void searchBrandSuggest(String text) {
        searchSuggest(text, "brand");
    }

    public void searchGoodsNameSuggest(String text) {
        searchSuggest(text, "goods_name");
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (CMD_GOODS.equals(request.cmd)) {
            JSONObject data = request.dataObject();
            int page = Integer.parseInt(getParam(request.getUrl(), "page"));
            if (page == 1) {
                goods.clear();
            }
            JSONArray array = data.optJSONArray("goods");
            for (int i = 0; array != null && i < array.length(); i++) {
                goods.add(new SIMPLEGOODS(array.getJSONObject(i)));
            }
            hasMore = data.optBoolean("has_more");
            nextPage = page + 1;
        } else if (CMD_HOT_KEYWORDS.equals(request.cmd)) {
            readStrings(request.dataArray(), hotKeywords);
        } else if (CMD_SUGGEST.equals(request.cmd)) {
            readStrings(request.dataArray(), suggestions);
        }
    }

    private static void readStrings(JSONArray array, List<String> into) throws JSONException {
        into.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            into.add(array.getString(i));
        }
    }

    /**
     * The narrowing of a filter as request params: sort, category, brand, price range ("" or
     * "0" ids and a 0~0 range mean all) and the hot, new and popular flags.
     */
    static void putFilter(ApiRequest request, Filter filter) {
        request.param("sort_type", filter.sortType);
        if (!TextUtils.isEmpty(filter.categoryId) && !"0".equals(filter.categoryId)) {
            request.param("cat_id", filter.categoryId);
        }
        if (!TextUtils.isEmpty(filter.brandId) && !"0".equals(filter.brandId)) {
            request.param("brand_id", filter.brandId);
        }
        if (filter.priceRange != null && (filter.priceRange.min != 0 || filter.priceRange.max != 0)) {
            request.param("price_min", filter.priceRange.min);
            request.param("price_max", filter.priceRange.max);
        }
        if (filter.isHot) {
            request.param("is_hot", 1);
        }
        if (filter.isNew) {
            request.param("is_new", 1);
        }
        if (filter.isPopular) {
            request.param("is_popular", 1);
        }
    }

    /** The recent searches, newest first. */
    public static List<String> readHistory() {
        List<String> history = new ArrayList<>();
        String saved = AppPrefs.getString(HISTORY_KEY, null);
        if (!TextUtils.isEmpty(saved)) {
            for (String keywords : saved.split("\\|")) {
                history.add(0, keywords);
            }
        }
        return history;
    }

    public static void clearHistory() {
        AppPrefs.putString(HISTORY_KEY, "");
    }

    /** Makes keywords the newest of the recent searches, dropping the oldest past nine. */
    private static void addHistory(String keywords) {
        if (TextUtils.isEmpty(keywords)) {
            return;
        }
        List<String> history = readHistory();
        history.remove(keywords);
        history.add(0, keywords);
        StringBuilder saved = new StringBuilder();
        for (int i = Math.min(history.size(), HISTORY_SIZE) - 1; i >= 0; i--) {
            saved.append(history.get(i)).append(i > 0 ? "|" : "");
        }
        AppPrefs.putString(HISTORY_KEY, saved.toString());
    }

    private static String filterKey(Filter filter) {
        return filter.keyword + "|" + filter.sortType + "|" + filter.categoryId + "|" + filter.brandId + "|"
                + (filter.priceRange == null ? "" : filter.priceRange.min + "~" + filter.priceRange.max)
                + "|" + filter.isHot + filter.isNew + filter.isPopular;
    }
}
