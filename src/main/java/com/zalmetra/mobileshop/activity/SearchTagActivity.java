/*
 * Lets the user pick a tag string and returns it to the calling activity. Each edit or search tap
 * sends a suggestion request chosen by the type intent extra: 1 for brand, 2 for goods name,
 * anything else for general suggestions. When a response whose API name is Search.suggest arrives,
 * the list is filled from presenter.suggestions. Choosing a row, or tapping the add container with
 * the typed text, sets RESULT_OK with the string under the tag extra and finishes.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchTagActivity extends BaseActivity implements View.OnClickListener, RequestListener {
    private GoodsListLoader presenter;

    private TextView tagFilter;
    private EditText searchInput;
    private View content;
    private ListView listView;

    private SuggestAdapter adapter;

    /**
     * Read from the type extra in onCreate, defaulting to 0, and compared against the two
     * constants below to pick the suggestion request and the input hint.
     */
    private int type = 0;
    private static int TYPE_BRAND = 1;
    private static int TYPE_GOODS_NAME = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_search_tag);

        searchInput = (EditText) findViewById(R.id.search_input);
        ((ImageView) findViewById(R.id.search_icon)).setOnClickListener(this);
        findViewById(R.id.top_view_back).setOnClickListener(this);
        findViewById(R.id.search_action).setOnClickListener(this);
        findViewById(R.id.tag_add_container).setOnClickListener(this);

        tagFilter = (TextView) findViewById(R.id.tag_filter);

        content = findViewById(R.id.content);
        content.setVisibility(View.GONE);

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // tagFilter mirrors the typed text on every change.
                String t = s.toString();
                tagFilter.setText(t);

                // Empty text hides the suggestion area and sends no request; otherwise each change
                // sends a request for the current type.
                if (TextUtils.isEmpty(t)) {
                    content.setVisibility(View.GONE);
                } else {
                    content.setVisibility(View.VISIBLE);

                    if (type == TYPE_BRAND) {
                        presenter.searchBrandSuggest(t);
                    } else if (type == TYPE_GOODS_NAME) {
                        presenter.searchGoodsNameSuggest(t);
                    } else {
                        // Type 0 and any unknown value use general suggestions with a null second
                        // argument.
                        presenter.searchSuggest(t, null);
                    }
                }
            }
        });

        this.presenter = new GoodsListLoader(this);
        presenter.setRequestListener(this);

        adapter = new SuggestAdapter();
        listView = (ListView) findViewById(R.id.listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tagStr = adapter.getItemAt(position);
                returnResult(tagStr);
            }
        });

        // Set after the TextWatcher is added, but the watcher reads type only when text changes,
        // so the value is in place by the first keystroke.
        this.type = this.getIntent().getIntExtra("type", 0);
        if (this.type == TYPE_BRAND) {
            this.searchInput.setHint(R.string.search_hint_brand);
        } else if (this.type == TYPE_GOODS_NAME) {
            this.searchInput.setHint(R.string.search_hint_goods_name);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                this.finish();
                break;
            case R.id.search_icon:
            case R.id.search_action:
                String t = searchInput.getText().toString();
                tagFilter.setText(t);

                // The buttons repeat the watcher's request for the current text without changing
                // content visibility, and do nothing on empty input.
                if (!TextUtils.isEmpty(t)) {
                    if (type == TYPE_BRAND) {
                        presenter.searchBrandSuggest(t);
                    } else if (type == TYPE_GOODS_NAME) {
                        presenter.searchGoodsNameSuggest(t);
                    } else {
                        presenter.searchSuggest(t, null);
                    }
                }
                break;
            case R.id.tag_add_container:
                // Returns the raw typed text, which may be empty, without a suggestion being
                // chosen.
                this.returnResult(searchInput.getText().toString());
                break;
        }
    }

    private void returnResult(String tag) {
        Intent intent = new Intent();
        // The caller reads the chosen string from the tag extra when RESULT_OK comes back.
        intent.putExtra("tag", tag);

        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onResponse(String url, JSONObject json, AjaxStatus status) {
        // Only responses mapped to the Search.suggest API refresh the list; other API names are
        // ignored here.
        String api = GoodsListLoader.getApiName(url);

        if ("Search.suggest".equals(api)) {
            adapter.setItems(presenter.suggestions);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    final class SuggestAdapter extends BaseAdapter {
        /**
         * Outer activity, used for context and resources when rows are built.
         */
        private SearchTagActivity activity = SearchTagActivity.this;

        private List<String> items = new ArrayList<>();

        public final void setItems(List<String> items) {
            // Keeps a reference to the given list rather than a copy, then redraws.
            this.items = items;
            this.notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return this.items.size();
        }

        @Override
        public final Object getItem(int position) {
            return this.getItemAt(position);
        }

        public final String getItemAt(int position) {
            return this.items.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // Every row reports id 0; clicks are resolved by position through getItemAt.
            return 0;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            TextView view = null;

            // Rows are plain TextViews built once and reused through convertView, so only the text
            // is set for each position.
            if (convertView == null) {
                view = new TextView(activity.getApplicationContext());
                view.setTextColor(activity.getResources().getColor(R.color.TextColorGrayDark));
                view.setMinHeight(ToastUtils.dp2px(activity.getApplicationContext(), 40));
                view.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                view.setPadding(ToastUtils.dp2px(parent.getContext(), 15), 0, 0, 0);
                // Not clickable, so the row does not consume taps and the ListView item click
                // listener receives them.
                view.setClickable(false);
            } else {
                view = (TextView) convertView;
            }

            view.setText(this.items.get(position));

            return view;
        }
    }
}
