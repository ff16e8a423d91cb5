/*
 * Shows search results and lets the user refine them. A single Filter holds the keywords, search
 * type, sort and category choices. Each path writes to that Filter and then calls requestData: a
 * typed search, a suggestion, an empty-state tag, a result-row tag, tag removal, a sort change,
 * pull refresh, load more or retry. requestData hands the Filter to GoodsListLoader and applies
 * the returned SearchResult to the list, adapter and LoadingView. The top bar switches between an
 * editable input and a strip of keyword tags, and updateViewVisibility recomputes its controls
 * from focus and searchType. onCreate runs initViews first and applies the intent Filter before it
 * sets up tags and sorting.
 */
package com.zalmetra.mobileshop.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshRecyclerView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.SearchResultAdapter;
import com.zalmetra.mobileshop.common.model.SearchResult;
import com.zalmetra.mobileshop.common.model.TagBackground;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.constant.SortConstants;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.PriceSortView;
import com.zalmetra.mobileshop.view.SearchSuggestView;
import com.zalmetra.mobileshop.view.tagview.HorizontalTagView;
import com.zalmetra.mobileshop.view.tagview.Tag;
import com.zalmetra.mobileshop.view.tagview.TagListView;

import java.util.List;

public class SearchResultActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {
    /**
     * Intent extra key under which a caller passes a Filter; onCreate reads it with
     * getParcelableExtra.
     */
    private static String EXTRA_FILTER = "filter";

    WDPullRefreshRecyclerView resultList;
    SearchSuggestView suggestView;
    private TextView searchAction;
    protected EditText searchInput;
    HorizontalTagView searchTagView;
    private TagListView emptyTagView;

    /**
     * Shared search state: replaced wholesale by the intent Filter in onCreate, and changed by
     * search() and the sort listener before each request.
     */
    protected Filter filter = new Filter();

    GoodsListLoader presenter;
    private SearchResultAdapter adapter;
    /**
     * Last SearchResult from the loader; null until the first success, read by requestData to
     * compute the next page and handed back to the loader.
     */
    private SearchResult result;
    private LoadingView loadingView;

    private PriceSortView priceSortView;
    private View topRightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_result);

        initViews();

        this.suggestView = (SearchSuggestView) findViewById(R.id.search_suggest);
        this.suggestView.setOnSearchClickListener(new SearchSuggestView.OnSearchClickListener() {
            @Override
            public final void onSearchClick(String keywords, int searchType) {
                filter.searchType = searchType;
                search(searchType, keywords);
            }

            @Override
            public final void onTagsLoaded(List<String> tags) {
                emptyTagView.setTagStrs(tags);
            }
        });
        // Suggestions stay hidden until the input gains focus; the focus listener set in initViews
        // toggles them.
        this.suggestView.setVisibility(View.GONE);

        this.resultList = (WDPullRefreshRecyclerView) findViewById(R.id.wdRecyclerView);
        this.resultList.setRefreshLister(this);
        // tagListener is a field initializer, so it already holds its listener here, before
        // onCreate runs.
        this.adapter = new SearchResultAdapter(this, tagListener);
        this.resultList.setAdapter(this.adapter);

        this.loadingView = (LoadingView) findViewById(R.id.loading);
        this.loadingView.setEmptyView(findViewById(R.id.search_empty));
        this.loadingView.setContentView(this.resultList);
        this.loadingView.setRetryBtnClick(this);
        // Starts in the loading state; the first requestData callback switches to content, empty
        // or network error.
        this.loadingView.showLoading();

        this.emptyTagView = (TagListView) findViewById(R.id.search_empty_tag);
        TagBackground emptyTagBg = new TagBackground(ContextCompat.getColor(this, R.color.BgColorGray), 0,
                0, ToastUtils.dp2px(this, 15));
        this.emptyTagView.setTagViewBackground(emptyTagBg);
        this.emptyTagView.setOnTagClickListener(new TagListView.OnTagClickListener() {
            @Override
            public final void onTagClick(Tag tag) {
                // Empty-state tags always search with searchType 0, dropping the current type.
                search(0, tag.getText());
            }
        });

        presenter = new GoodsListLoader(this);
        presenter.setRequestListener((RequestListener) this);

        Filter f = this.getIntent().getParcelableExtra(EXTRA_FILTER);
        if (f != null) {
            this.filter = f;
        }

        suggestView.setSearchType(this.filter.searchType);

        // Runs after the intent Filter is applied so the top bar reflects its searchType; the
        // input is not focused yet, so types 0 and 1 show sorting and others hide it.
        updateViewVisibility();

        // 初始化Tag
        if (!TextUtils.isEmpty(filter.keywords)) {
            this.searchInput.setText(filter.keywords);
            this.searchInput.setSelection(this.searchInput.getText().length());

            // Keywords are space-separated; consecutive spaces give empty pieces, e.g. "red  shoe"
            // splits to red, empty, shoe, and the empty piece is skipped so no blank tag appears.
            String[] keywords = filter.keywords.split(" ");
            for (String k : keywords) {
                if (!k.isEmpty()) {
                    this.searchTagView.addTag(new Tag(k));
                }
            }
        }

        // A sort type from the intent is shown in PriceSortView; otherwise the Filter gets the
        // default, so the first request always carries a sort.
        if (!TextUtils.isEmpty(this.filter.sortType)) {
            this.priceSortView.applySortType(this.filter.sortType);
        } else {
            this.filter.sortType = SortConstants.DEFAULT_SORT;
        }

        // First load asks for page 1 with isShowLoading false, unlike a sort change.
        this.requestData(false, false);
    }

    private final void initViews() {
        // top bar
        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.search_clear).setOnClickListener(this);

        topRightView = findViewById(R.id.top_view_right);

        this.priceSortView = (PriceSortView) findViewById(R.id.price_sort_view);
        this.priceSortView.setOnSortChangeListener(new PriceSortView.PriceSortChangeListener() {
            @Override
            public final void onSortChanged(String sortType) {
                filter.sortType = sortType;

                if (resultList != null) {
                    // Scroll to the top so the re-sorted first page is seen from its start.
                    resultList.getRecyclerView().getLayoutManager().scrollToPosition(0);
                }

                // Any sort change forces searchType 1 before reloading, which also keeps the sort
                // row visible in updateViewVisibility.
                filter.searchType = 1;
                // isShowLoading true here also makes a failure show the network error even when
                // results are on screen.
                requestData(false, true);
            }
        });

        // 搜索词输入框
        this.searchInput = (EditText) findViewById(R.id.search_input);
        this.searchAction = (TextView) findViewById(R.id.search_action);
        this.searchAction.setOnClickListener(this);

        // 初始化标签
        this.searchTagView = (HorizontalTagView) findViewById(R.id.search_top_hor_tag);
        this.searchTagView.setPadding(ToastUtils.dp2px(this, 10), 0, ToastUtils.dp2px(this, 100), 0);
        this.searchTagView.initTagLayout();
        this.searchTagView.setTagDeletable(true);
        this.searchTagView.setDividerLen(ToastUtils.dp2px(this, 6));
        this.searchTagView.setTagDeleteColor(0xffffffff);
        this.searchTagView.setTagViewTextColor(0xffffffff);
        this.searchTagView.setTagDeletable(true);
        this.searchTagView.setAutoFitScroll(true);
        TagBackground tagBg = new TagBackground(ContextCompat.getColor(this, R.color.black), 0,
                0, ToastUtils.dp2px(this, 15));
        this.searchTagView.setTagViewBackground(tagBg);

        this.searchTagView.setOnTagClickListener(new HorizontalTagView.OnTagClickListener() {
            @Override
            public final void onTagClick() {
                // Tapping the tag strip itself, not a single tag, switches back to the editable
                // input.
                showSearchInput();
            }
        });

        this.searchTagView.setOnTagItemClickListener(new HorizontalTagView.OnTagItemClickListener() {
            @Override
            public final void onTagItemClick(Tag tag) {
                // Removing a tag rebuilds the input text from the remaining tags. It then reruns
                // the search with them or, when none remain, returns to an empty input without
                // searching.
                searchTagView.removeTag(tag);

                searchInput.setText(searchTagView.getTagForSearch());

                if (searchTagView.getTags().size() == 0) {
                    showSearchInput();
                    searchInput.setText("");
                    searchTagView.removeAllTags();
                } else {
                    search(filter.searchType, searchInput.getText().toString());
                }
            }
        });

        this.searchInput.clearFocus();
        this.searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        this.searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
        this.searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Hot keywords are fetched only while the loader's list is empty, so
                    // refocusing does not fetch them again once loaded.
                    if (presenter != null && presenter.hotKeywords.size() == 0) {
                        presenter.requestHotKeywords();
                    }
                    suggestView.setVisibility(View.VISIBLE);
                    updateViewVisibility();
                } else {
                    suggestView.setVisibility(View.GONE);
                    updateViewVisibility();
                }
            }
        });

        this.searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public void afterTextChanged(Editable s) {
                // Every text change feeds the suggestion view, including setText calls made by
                // search() and by tag removal.
                suggestView.setSearchKeywords(s.toString());
            }
        });

        this.searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keywords = searchInput.getText().toString();

                    // An empty input on the keyboard search key just dismisses the keyboard and
                    // focus instead of searching.
                    if (!TextUtils.isEmpty(keywords)) {
                        search(0, keywords);
                    } else {
                        KeyboardUtils.hideKeyboard(searchInput);
                        searchInput.clearFocus();
                    }
                }
                // Returning false leaves the action unconsumed, so the platform's default editor
                // handling still runs.
                return false;
            }
        });
    }

    final void showSearchInput() {
        // Input and tag strip are never shown together; showTagsHideInput does the reverse.
        this.searchTagView.setVisibility(View.GONE);
        this.searchInput.setVisibility(View.VISIBLE);

        this.searchInput.requestFocus();
        this.searchInput.setSelection(this.searchInput.getText().length());
        KeyboardUtils.showKeyboard(this.searchInput);
    }

    private void showTagsHideInput() {
        this.searchTagView.setVisibility(View.VISIBLE);
        this.searchInput.setVisibility(View.GONE);
    }

    final void updateViewVisibility() {
        if (this.searchInput.isFocused()) {
            this.priceSortView.setVisibility(View.GONE);
            this.topRightView.setVisibility(View.VISIBLE);
            this.searchAction.setVisibility(View.VISIBLE);
        } else {
            // Without focus, searchType 0 and 1 show sorting and the right-hand control. These are
            // the types that requestData pages through goodsList. Any other type hides the whole
            // row.
            if (this.filter.searchType == 0
                    || this.filter.searchType == 1) {
                this.priceSortView.setVisibility(View.VISIBLE);
                this.topRightView.setVisibility(View.VISIBLE);
                this.searchAction.setVisibility(View.GONE);
            } else {
                this.priceSortView.setVisibility(View.GONE);
                this.topRightView.setVisibility(View.GONE);
                this.searchAction.setVisibility(View.GONE);
            }
        }
    }

    private void requestPage(boolean isMore) {
        this.requestData(isMore, false);
    }

    private void requestData(boolean isMore, boolean isShowLoading) {

        // A refresh or a new search always starts at page 1.
        int targetPageNo = 1;

        if (isMore) {
            // next page number from the items already loaded, 20 per page
            switch (this.result.type) {
                case 0:
                case 1:
                    // For example, 45 loaded goods give 45 / 20 + 1 = 3 by integer division; an
                    // unknown type leaves page 1.
                    targetPageNo = this.result.goodsList.size() / 20 + 1;
                    break;
                case 2:
                    targetPageNo = this.result.masinfoList.size() / 20 + 1;
                    break;
                case 3:
                    targetPageNo = this.result.postList.size() / 20 + 1;
                    break;
                default:
                    break;
            }

        }

        // The previous result and isMore go to the loader with the Filter; isShowLoading is passed
        // to it and also read by the failure branch.
        this.presenter.loadSearchResult(targetPageNo, isMore, this.result, this.filter, new DataCallback<SearchResult>() {
            @Override
            public void onSuccess(SearchResult... data) {
                // Both pull states are stopped on success and on failure, whichever gesture
                // started the request.
                resultList.stopRefresh();
                resultList.stopLoadMore();

                // The returned result replaces the stored one and becomes the base for the next
                // load-more page count.
                result = data[0];

                // Load-more is enabled only while the result reports more pages.
                resultList.setPullLoadEnable(result.hasMore);

                if (result.isEmpty()) {
                    loadingView.showEmptyView();
                } else {
                    loadingView.showContentView();
                }

                adapter.setData(result);
            }

            @Override
            public void onFailure() {
                resultList.stopRefresh();
                resultList.stopLoadMore();

                // Results already on screen stay visible when a pull refresh or load-more fails; a
                // failed sort change shows the error, as before.
                if (isShowLoading || result == null || resultList.getVisibility() != View.VISIBLE) {
                    loadingView.showNetworkError();
                    // The list is hidden so only the error view shows; the retry case in onClick
                    // reloads page 1.
                    resultList.setVisibility(View.GONE);
                }
            }
        }, isShowLoading);
    }

    // View event callback
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.onBackPressed();
                break;
            case R.id.search_action:
                String keywords = searchInput.getText().toString();
                // The search button ignores empty input, like the keyboard search key, and always
                // uses searchType 0.
                if (!TextUtils.isEmpty(keywords)) {
                    search(0, keywords);
                }
                break;
            case R.id.search_clear:
                // Clear returns to an empty input and drops all tags, but leaves the Filter and
                // the shown results untouched until a new search.
                this.showSearchInput();
                this.searchInput.setText("");
                searchTagView.removeAllTags();
                break;
            case R.id.retry:
                loadingView.showLoading();
                // Hiding the list before reloading makes a failed retry show the error again,
                // because the failure branch checks list visibility.
                resultList.setVisibility(View.GONE);
                requestData(false, false);
                break;
        }
    }

    // PullRefresh callback
    @Override
    public final void onRefresh() {
        requestData(false, false);
    }

    @Override
    public final void onLoadMore() {
        requestData(true, false);
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Back first dismisses an active input; only an unfocused screen is finished.
        if (this.searchInput.isFocused()) {
            hideKeyboard();
            this.searchInput.clearFocus();
        } else {
            this.finish();
            hideKeyboard();
        }
    }

    private void search(int searchType, String keywords) {
        // A new keyword search drops brand, price and category refinements and resets sorting in
        // both the Filter and PriceSortView.
        this.filter.brandId = null;
        this.filter.priceRange = null;
        this.filter.categoryId = null;
        this.filter.keywords = keywords;
        this.filter.searchType = searchType;
        this.filter.sortType = SortConstants.DEFAULT_SORT;
        this.priceSortView.setSortType(SortConstants.DEFAULT_SORT);

        if (resultList != null) {
            resultList.getRecyclerView().getLayoutManager().scrollToPosition(0);
        }

        this.loadingView.showLoading();
        // Hiding the list makes a failed search show the error rather than the previous results.
        resultList.setVisibility(View.GONE);
        requestData(false, false);

        hideKeyboard();
        // The input is rewritten with the searched keywords and the tag strip is rebuilt from that
        // text, so the tags follow filter.keywords.
        this.searchInput.setText(keywords);
        this.searchInput.clearFocus();

        this.searchTagView.setTags(this.searchInput.getText().toString());
        this.showTagsHideInput();
        // Recomputed after focus is gone, so it uses the new searchType.
        updateViewVisibility();
    }

    private void hideKeyboard() {
        // Clearing focus first lets the focus listener hide the suggestion view and refresh the
        // top bar before the keyboard is dismissed.
        this.searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(this.searchInput.getWindowToken(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Tapping a tag inside a result row appends it, e.g. keywords "phone" plus tag "red" become
     * "phone red". search() then keeps the current searchType but resets brand, price, category
     * and sort.
     */
    private SearchResultAdapter.OnTagSelectListener tagListener = new SearchResultAdapter.OnTagSelectListener() {
        @Override
        public final void onTagSelect(Tag tag) {
            searchTagView.addTag(tag);
            filter.keywords = filter.keywords + " " + tag.getText();
            search(filter.searchType, filter.keywords);
        }
    };
}
