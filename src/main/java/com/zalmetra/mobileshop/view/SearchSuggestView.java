/*
 * Switches between two views over the same GoodsListLoader. When the typed text is empty it shows
 * a panel of history and hot keyword tags; otherwise it shows a list of the loader's suggestions
 * plus one magazine row. setSearchKeywords drives the switch and asks the loader for suggestions,
 * and the loader's answers come back through onResponse, which refreshes whichever view is
 * current. Tag taps, list taps and the clear button all lead to click, which reports to the
 * OnSearchClickListener when one is set and the text is not empty.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.view.tagview.Tag;
import com.zalmetra.mobileshop.view.tagview.TagListView;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * What the search screens offer while the user types: with no text the recent searches and the
 * hot keywords, with text the words that complete it (goods names, brands) and a search among
 * the magazines. A choice is reported as {@link OnSearchClickListener#onSearchClick}.
 */
public class SearchSuggestView extends FrameLayout implements RequestListener {

    /** searchType of a search among the magazines */
    public static final int SEARCH_TYPE_MAGAZINE = 2;

    private final View panel;
    private final View historyLayout;
    private final TagListView historyTags;
    private final View hotLayout;
    private final TagListView hotTags;
    private final ListView suggestList;
    private final ArrayAdapter<String> suggestAdapter;
    /**
     * Backs suggestAdapter: the loader's suggestions as copied by showRows, followed by the
     * magazine row as the last item.
     */
    private final List<String> rows = new ArrayList<>();
    private final GoodsListLoader loader;

    private OnSearchClickListener listener;
    /**
     * The trimmed text last given to setSearchKeywords, never null; empty means the panel is
     * shown.
     */
    private String keywords = "";
    /**
     * The type passed on with suggested words; tags always use 0 and the magazine row uses
     * SEARCH_TYPE_MAGAZINE.
     */
    private int searchType;

    public interface OnSearchClickListener {
        void onSearchClick(String keywords, int searchType);

        /** The hot keywords arrived. */
        default void onKeywordListChanged(List<String> keywords) {
            // By default forwarded to onTagsLoaded, which does nothing, so a listener can override
            // either method.
            onTagsLoaded(keywords);
        }

        default void onTagsLoaded(List<String> tags) {
        }
    }

    public SearchSuggestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.search_suggest_view, this);
        panel = findViewById(R.id.search_suggest_panel);
        historyLayout = findViewById(R.id.search_suggest_history_layout);
        historyTags = (TagListView) findViewById(R.id.search_suggest_history);
        hotLayout = findViewById(R.id.search_suggest_hot_layout);
        hotTags = (TagListView) findViewById(R.id.search_suggest_hot);
        suggestList = (ListView) findViewById(R.id.search_suggest_list);

        TagListView.OnTagClickListener tagListener = new TagListView.OnTagClickListener() {
            @Override
            public void onTagClick(Tag tag) {
                // History and hot tags start a search of type 0, whatever setSearchType was given.
                click(tag.getText(), 0);
            }
        };
        historyTags.setOnTagClickListener(tagListener);
        hotTags.setOnTagClickListener(tagListener);
        findViewById(R.id.search_suggest_history_clear).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel is rebuilt right after, so the history section shows what readHistory
                // now returns.
                GoodsListLoader.clearHistory();
                showPanel();
            }
        });

        suggestAdapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, rows);
        suggestList.setAdapter(suggestAdapter);
        suggestList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The last row is always the magazine row added by showRows; it searches the
                // magazines for the typed text, e.g. typing "tea" and tapping it reports ("tea",
                // 2).
                if (position == rows.size() - 1) {
                    click(keywords, SEARCH_TYPE_MAGAZINE);
                } else {
                    // Other positions index loader.suggestions directly, which matches rows as
                    // long as the loader's list has not changed since showRows last copied it.
                    click(loader.suggestions.get(position), searchType);
                }
            }
        });

        // Must be created before showPanel, which reads loader.hotKeywords; the listeners above
        // only use loader once they are tapped.
        loader = new GoodsListLoader(context);
        loader.setRequestListener(this);
        showPanel();
        // The answer arrives in onResponse, which fills the hot tags and shows their section.
        loader.requestHotKeywords();
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    /** The type of the searches that the suggested words start (see Filter.searchType). */
    public void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /** The text typed so far. */
    public void setSearchKeywords(String text) {
        keywords = text == null ? "" : text.trim();
        if (TextUtils.isEmpty(keywords)) {
            showPanel();
        } else {
            showRows();
            // The list is shown at once with the previous suggestions and rebuilt when the suggest
            // answer arrives.
            loader.searchSuggest(keywords, null);
        }
    }

    private void click(String text, int type) {
        if (listener != null && !TextUtils.isEmpty(text)) {
            listener.onSearchClick(text, type);
        }
    }

    private void showPanel() {
        List<String> history = GoodsListLoader.readHistory();
        historyTags.setTagStrs(history);
        historyLayout.setVisibility(history.isEmpty() ? View.GONE : View.VISIBLE);
        // The hot section stays hidden until the loader holds hot keywords.
        hotLayout.setVisibility(loader.hotKeywords.isEmpty() ? View.GONE : View.VISIBLE);
        panel.setVisibility(View.VISIBLE);
        suggestList.setVisibility(View.GONE);
    }

    private void showRows() {
        rows.clear();
        rows.addAll(loader.suggestions);
        // A formatted string holding the typed text, always added after the suggestions so it
        // stays the last row.
        rows.add(getContext().getString(R.string.search_suggest_magazine, keywords));
        suggestAdapter.notifyDataSetChanged();
        panel.setVisibility(View.GONE);
        suggestList.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) {
        // Answers are told apart by the API name taken from the request URL.
        String cmd = GoodsListLoader.getApiName(url);
        if (GoodsListLoader.CMD_HOT_KEYWORDS.equals(cmd)) {
            hotTags.setTagStrs(loader.hotKeywords);
            // The panel is only refreshed while no text is typed, so a suggestion list on screen
            // is not replaced.
            if (TextUtils.isEmpty(keywords)) {
                showPanel();
            }
            if (listener != null) {
                // The listener gets a copy, so changes it makes do not reach the loader's list.
                listener.onKeywordListChanged(new ArrayList<>(loader.hotKeywords));
            }
        } else if (GoodsListLoader.CMD_SUGGEST.equals(cmd) && !TextUtils.isEmpty(keywords)) {
            // Reached only while text is typed, so suggestions arriving after the text was cleared
            // leave the panel on screen.
            showRows();
        }
    }
}
