/*
 * Shows a searchable goods list with sorting, a filter screen, a grid or list layout and keyword
 * tags. One Filter is shared by every path. It comes from the launching intent or starts empty,
 * and the sort bar, the filter screen result and keyword searches all change it and hand it to
 * GoodsListLoader. The loader's replies come back to onResponse and are told apart by action name.
 * While the search input has focus, a tag panel with search history and hot keywords replaces the
 * results, and history and the chosen layout are kept in AppPrefs between launches.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsListAdapter;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.ProductSortView;
import com.zalmetra.mobileshop.view.tagview.Tag;
import com.zalmetra.mobileshop.view.tagview.TagListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class SearchGoodsListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {

    /**
     * Values of the "TAG" intent extra that switch on the hot, new or popular flag of the filter.
     */
    private static String TAG_POPULAR = "popular";
    private static String TAG_HOT = "hot";
    private static String TAG_NEW = "new";

    private WDPullRefreshListView listView;
    private LoadingView loadingView;
    private ImageView searchIcon;
    private View goodsListContent;
    private View goodsListSearchTag;
    private View searchHistory;
    private View searchRecommend;
    private TagListView historyTagView;
    private TagListView recommendTagView;
    private TextView searchAction;
    private ProductSortView sortBar;

    protected EditText searchInput;

    /**
     * Starts at the int default and is changed only in setShowType, which also updates the icon,
     * padding and adapter.
     */
    private int showType;
    private GoodsListLoader goodsLoader;
    /**
     * Past keywords, oldest first; searchKeyword appends the latest and saves the whole list as
     * one "|"-joined string.
     */
    private List<String> historyKeywords = new ArrayList<>();
    /**
     * Category the screen was opened with; it is passed to FilterActivity and cleared by a keyword
     * search.
     */
    public String predefinedCategoryId;
    protected Filter filter = new Filter();
    /**
     * Created with this activity before onCreate runs; it reads adapter only when a row is tapped,
     * after adapter has been set.
     */
    private GoodsClickListener adapterListener = new SearchGoodsListAdapterListener(this);

    /**
     * Package-private so SearchGoodsListAdapterListener and CollectRequestListener can reach it
     * through the activity.
     */
    GoodsListAdapter adapter;

    /**
     * 点击关键字
     */
    private TagListView.OnTagClickListener tagClickListener = new TagListView.OnTagClickListener() {

        @Override
        public void onTagClick(Tag tag) {
            searchKeyword(tag.getName());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_search_goods_list);

        this.findViewById(R.id.top_view_back).setOnClickListener(this);
        searchInput = (EditText) findViewById(R.id.search_input);

        searchAction = (TextView)findViewById(R.id.search_action);
        searchIcon = (ImageView)findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        searchAction.setOnClickListener(this);
        searchInput.clearFocus();
        searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        // Focus decides which panel is visible: tags while editing, results otherwise. Hot keywords
        // are requested on focus until they have arrived.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // goodsListContent and goodsListSearchTag are looked up later in onCreate, so this
                // listener depends on them being set before the first focus change.
                if (hasFocus) {
                    if (goodsLoader != null) {
                        if (goodsLoader.hotKeywords.size() == 0) {
                            goodsLoader.requestHotKeywords();
                        }
                    }
                    goodsListContent.setVisibility(View.GONE);
                    goodsListSearchTag.setVisibility(View.VISIBLE);
                } else {
                    goodsListContent.setVisibility(View.VISIBLE);
                    goodsListSearchTag.setVisibility(View.GONE);
                }
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An empty input on the search key drops the keyword and reloads with the rest of
                // the filter unchanged; returning false leaves the action unconsumed so the editor
                // keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = searchInput.getText().toString();
                    if (!TextUtils.isEmpty(keyword)) {
                        searchKeyword(keyword);
                    } else {
                        filter.keyword = null;
                        goodsLoader.load(filter, true);
                    }
                }
                return false;
            }
        });

        goodsListContent = findViewById(R.id.goods_list_content);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setEmptyBtnVisible(false);
        loadingView.setRetryBtnClick(this);
        loadingView.showLoading();

        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setVisibility(View.GONE);
        listView.setPullLoadEnable(true);
        listView.setRefreshLister(this);

        adapter = new GoodsListAdapter(this);
        adapter.setShowType(showType);
        adapter.setListener(adapterListener);
        listView.setAdapter(adapter);

        // A stored 0 means grid and any other value means list, matching what saveShowType writes.
        int st = AppPrefs.getInt("product_list_show_type", 0);
		if (st == 0) {
			st = GoodsListAdapter.ShowType.GRID;
		} else {
			st = GoodsListAdapter.ShowType.LIST;
		}
		setShowType(st);

        goodsLoader = new GoodsListLoader(this);
        goodsLoader.setRequestListener(this);

        // A filter passed by the caller replaces the empty default, bringing its category, keyword
        // and flags with it.
        Filter f = getIntent().getParcelableExtra("filter");
        if (f != null)
            filter = f;

        filter.sortType = SortConstants.PRICE_DESC;
        if (!TextUtils.isEmpty(filter.categoryId)) {
            // Remembered so FilterActivity is still told the starting category after the user
            // changes filter.categoryId there.
            predefinedCategoryId = filter.categoryId;
        }
        if (!TextUtils.isEmpty(filter.keyword)) {
            searchInput.setText(filter.keyword);
            searchInput.setSelection(searchInput.getText().length());
        }

        // At most one of the three flags is set, chosen by the exact tag text; any other tag
        // leaves the filter's flags as they came.
        String tag = getIntent().getStringExtra("TAG");
        if (!TextUtils.isEmpty(tag)) {
            if (tag.equals(TAG_HOT))
                filter.isHot = true;
            if (tag.equals(TAG_NEW))
                filter.isNew = true;
            if (tag.equals(TAG_POPULAR)) {
                filter.isPopular = true;
            }
        }

        filter.sortType = SortConstants.DEFAULT;
        // First page load; the loading view stays up until onResponse or onRequestError arrives.
        goodsLoader.load(filter, false);

        sortBar = (ProductSortView) findViewById(R.id.sort_bar);
        sortBar.setOnSortChangeListener(new ProductSortView.ProductSortChangeListener() {
            @Override
            public void onSortChanged(int mode) {
                // The filter button opens FilterActivity with the current filter under request
                // code 1, which onActivityResult handles; every other mode only changes sortType
                // and reloads with the same filter.
                if (mode == ProductSortView.SortMode.SORT_FILTER) {
                    Intent intent = new Intent(SearchGoodsListActivity.this, FilterActivity.class);
                    intent.putExtra("filter", filter);
                    if (predefinedCategoryId != null)
                        intent.putExtra("predefine_category_id", predefinedCategoryId);
                    startActivityForResult(intent, 1);
                } else if (mode == ProductSortView.SortMode.SORT_DEFAULT) {
                    filter.sortType = SortConstants.DEFAULT;
                    goodsLoader.load(filter, true);
                } else if (mode == ProductSortView.SortMode.SORT_SALE) {
                    filter.sortType = SortConstants.SALE;
                    goodsLoader.load(filter, true);
                } else if (mode == ProductSortView.SortMode.SORT_PRICE_ASC) {
                    filter.sortType = SortConstants.PRICE_ASC;
                    goodsLoader.load(filter, true);
                } else if (mode == ProductSortView.SortMode.SORT_PRICE_DESC) {
                    filter.sortType = SortConstants.PRICE_DESC;
                    goodsLoader.load(filter, true);
                }
            }
        });

        goodsListSearchTag = this.findViewById(R.id.goods_list_search_tag);
        goodsListSearchTag.setVisibility(View.GONE);

        searchHistory = this.findViewById(R.id.search_history);
        searchRecommend = this.findViewById(R.id.search_recommend);

        historyTagView = (TagListView) this.findViewById(R.id.tagview_history);
        historyTagView.setOnTagClickListener(tagClickListener);

        recommendTagView = (TagListView) this.findViewById(R.id.tagview_recommend);
        recommendTagView.setOnTagClickListener(tagClickListener);

        // The history panel is made visible when at least one saved keyword exists; the hot
        // keyword panel waits for its own response.
        historyKeywords = loadHistory();
        if (historyKeywords.size() > 0) {
            searchHistory.setVisibility(View.VISIBLE);
        }

        List<Tag> tags = toTags(historyKeywords);
        historyTagView.setTags(tags);
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // Goods pages and hot keywords both arrive here; the action name taken from the URL says
        // which list in goodsLoader has just been filled.
        String action = GoodsListLoader.getActionName(url);
        if ("Search.goods".equals(action)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setVisibility(View.VISIBLE);

            // No goods turns the loading view into its empty state; otherwise the loading view is
            // hidden so the list shows.
            if (goodsLoader.goods.size() == 0) {
                loadingView.showEmptyView();
            } else {
                loadingView.setVisibility(View.GONE);
            }
            adapter.setGoods(goodsLoader.goods);
            // Pull-up paging stays enabled only while the loader reports more pages.
            if (goodsLoader.hasMore) {
                listView.setPullLoadEnable(true);
            } else {
                listView.setPullLoadEnable(false);
            }
        } else if ("Search.hotKeywords".equals(action)) {
            List<String> tags = goodsLoader.hotKeywords;
            if (tags.size() > 0)
                searchRecommend.setVisibility(View.VISIBLE);

            List<Tag> tagList = toTags(tags);
            recommendTagView.setTags(tagList);
        }
    }

    @Override
    public void onRequestError(String url) {
        // A failed hot keyword request leaves the list as it is.
        if (!"Search.hotKeywords".equals(GoodsListLoader.getActionName(url))) {
            // Any other failed request shows the network error view, whose retry button leads back
            // to onClick.
            loadingView.showNetworkError();
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                onBackPressed();
                break;
            case R.id.search_icon:
                if (showType == GoodsListAdapter.ShowType.GRID) {
                    setShowType(GoodsListAdapter.ShowType.LIST);
                } else {
                    setShowType(GoodsListAdapter.ShowType.GRID);
                }
                break;
            // Retry reloads the current filter and shows the loading view until a response or an
            // error arrives.
            case R.id.retry:
                loadingView.showLoading();
                listView.setVisibility(View.GONE);
                goodsLoader.load(filter, false);
                break;
        }
    }

    /**
     * Does nothing when the type is unchanged, so prefs are written only on a real switch. List
     * layout gets 10 dp of top padding, grid gets none.
     */
    private void setShowType(int newShowType) {
        if(showType != newShowType) {
            if(newShowType == GoodsListAdapter.ShowType.GRID) {
                showType = GoodsListAdapter.ShowType.GRID;
                listView.setPadding(0, 0, 0, 0);
                this.searchIcon.setImageResource(R.drawable.ic_grid);
                if (adapter != null) {
                    adapter.setShowType(GoodsListAdapter.ShowType.GRID);
                }
            } else {
                listView.setPadding(0, ToastUtils.dpToPx(this, 10), 0, 0);
                showType = GoodsListAdapter.ShowType.LIST;
                this.searchIcon.setImageResource(R.drawable.ic_list);
                if (adapter != null) {
                    adapter.setShowType(GoodsListAdapter.ShowType.LIST);
                }
            }
            saveShowType();
        }
    }

    @Override
    public void onLoadMore() {
        goodsLoader.load(filter, false);
    }

    @Override
    public void onRefresh() {
        goodsLoader.refresh(filter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (data != null) {
                    // Only category, price range and brand are copied from the filter screen;
                    // keyword, sort type and tag flags stay as they were.
                    Filter filter = data.getParcelableExtra("filter");
                    this.filter.categoryId = filter.categoryId;
                    this.filter.priceRange = filter.priceRange;
                    this.filter.brandId = filter.brandId;

                    goodsLoader.load(this.filter, true);
                    // Clearing focus brings the results panel back if the tag panel was showing.
                    searchInput.clearFocus();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("FilterPage");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("FilterPage");
    }

    @Override
    public void onBackPressed() {
        // Back while the input has focus only ends editing and shows the results again; a second
        // back closes the screen.
        if (searchInput.isFocused()) {
            hideKeyboard();
            searchInput.clearFocus();
        } else {
            finish();
            hideKeyboard();
        }
    }

    private void searchKeyword(String keyword) {
        // A keyword search drops category, brand and price and also forgets predefinedCategoryId,
        // so later FilterActivity launches get no starting category.
        filter.categoryId = predefinedCategoryId = null;
        filter.brandId = null;
        filter.priceRange = null;
        filter.keyword = keyword;
        // A new loader, with this activity registered on it again, so onResponse reads goods and
        // hasMore from this search only.
        goodsLoader = new GoodsListLoader(this);
        goodsLoader.setRequestListener(this);
        goodsLoader.load(filter, false);
        // Removing before adding moves a repeated keyword to the end instead of storing it twice.
        // At ten entries the oldest is dropped: with nine stored, a new keyword makes ten, index 0
        // is removed, and nine remain.
        historyKeywords.remove(keyword);
        historyKeywords.add(keyword);
        if (historyKeywords.size() >= 10)
            historyKeywords.remove(0);
        // Joined with "|" and no trailing separator, so ["a","b"] becomes "a|b", which loadHistory
        // splits back into two entries.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < historyKeywords.size(); i++) {
            sb.append(historyKeywords.get(i)).append(i < historyKeywords.size() - 1 ? "|" : "");
        }
        AppPrefs.putString(
                "history_search_keywords",
                sb.toString());

        hideKeyboard();
        loadingView.showLoading();
        listView.setVisibility(View.GONE);
        // Puts the chosen keyword into the input, which matters when the search came from a tag
        // tap.
        searchInput.setText(keyword);
        searchInput.clearFocus();
    }

    /**
     * Wraps each keyword in a Tag with that name, keeping the list order.
     */
    private static List<Tag> toTags(List<String> tags) {
        List<Tag> taglist = new ArrayList<Tag>(tags.size());
        for (String keyword : tags) {
            Tag tag = new Tag();
            tag.setName(keyword);
            taglist.add(tag);
        }
        return taglist;
    }

	private void saveHistory(String keyword) {
		historyKeywords.remove(keyword);
		historyKeywords.add(keyword);

		if (historyKeywords.size() >= 10)
			historyKeywords.remove(0);

		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < historyKeywords.size(); i++) {
			sb.append(historyKeywords.get(i)).append(
					i < historyKeywords.size() - 1 ? "|" : "");
		}
		AppPrefs.putString("history_search_keywords",
				sb.toString());
	}

    /**
     * Splits the saved string on "|", escaped because split takes a regex; with nothing saved it
     * returns an empty list.
     */
    private static List<String> loadHistory() {
        String keywords = AppPrefs.getString("history_search_keywords", null);
        List<String> historyKeywords = new ArrayList<String>();
        if (keywords != null) {
            historyKeywords.addAll(Arrays.asList(keywords.split("\\|")));
        }
        return historyKeywords;
    }

    /**
     * Clearing focus here also fires the focus listener, which swaps the tag panel back to the
     * results.
     */
    private void hideKeyboard() {
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private static int loadShowType() {
        int mode = AppPrefs.getInt("product_list_show_type", 0);
        return mode == 0 ? GoodsListAdapter.ShowType.GRID : GoodsListAdapter.ShowType.LIST;
    }

    /**
     * Writes 0 for grid and 1 for list, the values that onCreate reads back.
     */
    private void saveShowType() {
        if (showType == GoodsListAdapter.ShowType.GRID) {
            AppPrefs.putInt("product_list_show_type", 0);
        } else {
            AppPrefs.putInt("product_list_show_type", 1);
        }
    }
}
