/*
 * Search entry screen. Each edit sends the current text to SearchSuggestView for suggestions. A
 * search can start from a suggestion, the keyboard's search key, the search icon or the action
 * button. Each path goes through startSearch, which closes this screen and opens
 * SearchResultActivity with a Filter holding the keyword and search type. Analytics page start and
 * end are reported in onCreate and onDestroy, and the keyboard is requested on every resume.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;
import com.zalmetra.mobileshop.view.SearchSuggestView;

import java.util.List;

/**
 * 搜索界面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    private EditText searchInput;
    private SearchSuggestView suggestView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps a pageName already set on the base activity and falls back to "search" only when
        // it is empty.
        if (TextUtils.isEmpty(pageName)) {
            pageName = "search";
        }
        MobclickAgent.onPageStart("Search");
        // Final reference used by the anonymous listeners below to reach the fields.
        final SearchActivity activity = this;
        setContentView(R.layout.activity_search);
        searchInput = (EditText) findViewById(R.id.search_input);
        ImageView searchIcon = (ImageView) findViewById(R.id.search_icon);
        searchIcon.setOnClickListener(this);
        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.search_action).setOnClickListener(this);
        suggestView = (SearchSuggestView) findViewById(R.id.search_suggest);
        // A suggestion click carries its own search type, while typed searches always use 0.
        // Keyword-list changes are ignored.
        suggestView.setOnSearchClickListener(new SearchSuggestView.OnSearchClickListener() {
            @Override
            public final void onSearchClick(String s, int searchType) {
                startSearch(s, searchType);
            }

            @Override
            public final void onKeywordListChanged(List<String> list) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                //判断是否是搜索键
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Only the IME search action with non-empty text starts a search. Returning
                    // false still lets the default editor handling run.
                    String s = activity.searchInput.getText().toString();
                    if (s.length() != 0) {
                        startSearch(s, 0);
                    }
                }
                return false;
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public final void beforeTextChanged(CharSequence s, int start, int count,
                                                int after) {
            }

            @Override
            public final void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public final void afterTextChanged(Editable s) {
                // Passes the full current text after every edit, including when the field becomes
                // empty.
                activity.suggestView.setSearchKeywords(s.toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                // Closes the screen, then clears focus and hides the keyboard it raised.
                finish();
                searchInput.clearFocus();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0); //隐藏键盘
                break;
            case R.id.search_icon:
            // The icon and the action button share one path. Empty text is ignored, and a search
            // uses type 0.
            case R.id.search_action:
                String key = searchInput.getText().toString();
                if (!TextUtils.isEmpty(key)) {
                    startSearch(key, 0);
                }
                break;
        }

    }

    @Override
    public void onDestroy() {
        MobclickAgent.onPageEnd("Search");
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the keyboard each time the screen resumes, so typing can start immediately.
        InputMethodManager imm = (InputMethodManager) searchInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, 0);
    }

    private void startSearch(String keyword, int searchType) {
        // This screen finishes before the results open, so Back from the results does not return
        // here.
        finish();
        Filter filter = new Filter();
        filter.keywords = keyword;
        filter.searchType = searchType;
        Intent intent = new Intent(this, SearchResultActivity.class);
        intent.putExtra("filter", filter);
        startActivity(intent);
    }

    private void hideKeyboard() {
        searchInput.clearFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }
}
