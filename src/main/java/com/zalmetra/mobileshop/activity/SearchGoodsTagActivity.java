/*
 * Lets the user pick one goods item and hands it back to the caller with RESULT_OK. The item is
 * found either by a keyword search or by going through OrderGoodsListActivity. Typing runs a
 * search on each text change, and the search button restarts the search with a fresh
 * GoodsListLoader; both paths feed the shared filter. Results arrive in onResponse, which fills
 * GoodsSearchTagAdapter from the loader's goods. The list stays hidden until the first
 * Search.goods response and whenever the input is emptied.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.umeng.analytics.MobclickAgent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.GoodsSearchTagAdapter;
import com.zalmetra.mobileshop.presenter.GoodsListLoader;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.search.Filter;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchGoodsTagActivity extends BaseActivity implements View.OnClickListener, RequestListener, PullRefreshListener {

	private WDPullRefreshListView listView;
	private View relationOrderGoods;

	protected EditText searchInput;

	private GoodsListLoader goodsLoader;
	protected Filter filter = new Filter();
	private GoodsSearchTagAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_search_goods_tag);

		this.findViewById(R.id.top_view_back).setOnClickListener(this);
		relationOrderGoods = findViewById(R.id.relation_order_goods);
		relationOrderGoods.setOnClickListener(this);
		searchInput = (EditText) findViewById(R.id.search_input);

		searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
		//默认按综合排序
		filter.sortType = "general";

		findViewById(R.id.search_action).setOnClickListener(this);

			// Each edit runs the search again with the new text, so results follow the input as it
			// is typed; clearing the text hides the list but leaves filter.keyword at its last
			// value.
			searchInput.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void afterTextChanged(Editable editable) {
					String keyword = editable.toString();
					if (!TextUtils.isEmpty(keyword)) {
						filter.keyword = keyword;
						goodsLoader.load(filter,false,false);
					} else {
						listView.setVisibility(View.GONE);
					}
				}
			});
		searchInput.setHint("搜索商品名");


		listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
		listView.setVisibility(View.GONE);
		listView.setPullLoadEnable(true);
		// Pull-down refresh is turned off here, while pull-up paging stays on until onResponse
		// sees hasMore false.
		listView.disableRefresh();
		listView.setRefreshLister(this);

		adapter = new GoodsSearchTagAdapter(this);

		listView.setAdapter(adapter);
		// Any scroll movement takes focus from the input and hides the soft keyboard, so the
		// keyboard does not cover results while the user browses.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					searchInput.clearFocus();
					KeyboardUtils.hideSoftInput(searchInput);
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		adapter.setListener(adapterListener);

		goodsLoader = new GoodsListLoader(this);
		goodsLoader.setRequestListener(this);
	}

	/**
	 * Initialised with the instance but used only after onCreate, since it reads the adapter
	 * created there. Action 0 returns the tapped item in the "goods" extra and closes this screen;
	 * other actions are ignored.
	 */
	private GoodsClickListener adapterListener = new GoodsClickListener() {
		@Override
		public void onGoodsClick(int action, int position) {
			final SIMPLEGOODS goods = adapter.getItem(position);
			switch (action) {
				// return the picked goods to the caller
				case 0:
					Intent intent = new Intent();
					intent.putExtra("goods", goods);
					setResult(RESULT_OK, intent);
					finish();
					break;
			}
		}
	};

    @Override
    public void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        String action = GoodsListLoader.getActionName(url);
        if ("Search.goods".equals(action)) {
            listView.stopRefresh();
            listView.stopLoadMore();
            listView.setVisibility(View.VISIBLE);

            adapter.setGoods(goodsLoader.goods);
            // The page parameter is read back from the request URL. A response for page "1" is a
            // new result set, so the list jumps back to its first row, while later pages keep the
            // scroll position.
            String pagenum = GoodsListLoader.getParam(url, "page");
            if("1".equals(pagenum)){
                listView.getListView().setSelection(0);
            }
            if(goodsLoader.hasMore){
                listView.setPullLoadEnable(true);
            }else{
                listView.setPullLoadEnable(false);
            }
        }
    }

    @Override
    public void onRequestError(String url) {
        if (!url.equalsIgnoreCase("Search.hotKeywords")) {
            listView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                onBackPressed();
                break;
            case R.id.retry:
                listView.setVisibility(View.GONE);
                goodsLoader.load(filter, false, false);
                break;
            // Resets category, price and brand so only the keyword narrows the search. It then
            // swaps in a new loader and registers this activity on it, since onResponse reads
            // goods and hasMore from whichever loader is current.
            case R.id.search_action: {
                String keyword = searchInput.getText().toString();
                if (!TextUtils.isEmpty(keyword)) {
                    filter.categoryId = null;
                    filter.priceRange = null;
                    filter.brandId = null;
                    filter.keyword = keyword;
                    goodsLoader = new GoodsListLoader(this);
                    goodsLoader.setRequestListener(this);
                    if (listView != null) {
                        listView.getListView().setSelection(0);
                    }
                    goodsLoader.load(filter, true, false);
                    searchInput.clearFocus();

                    InputMethodManager imm = (InputMethodManager) this
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                    searchInput.clearFocus();


                }
            }
            break;
            case R.id.relation_order_goods:
                Intent intent = new Intent(this,OrderGoodsListActivity.class);
                startActivityForResult(intent,1);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        goodsLoader.load(filter, false,false);
    }

    @Override
    public void onRefresh() {
        goodsLoader.reload(filter,false);
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards the returned intent unchanged as this screen's own result and closes. The
		// request code is not checked, and a cancelled or data-less result keeps this screen open.
		if (resultCode == RESULT_OK && data != null) {
			setResult(RESULT_OK, data);
			finish();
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

	/**
	 * Runs the same reset-and-reload steps as the search button in onClick: clear category, price
	 * and brand, create a new loader, scroll to the top, load, then hide the keyboard.
	 */
	private void searchKeyword(String keyword) {
		filter.categoryId = null;
		filter.priceRange = null;
		filter.brandId = null;
		filter.keyword = keyword;
		goodsLoader = new GoodsListLoader(this);
		goodsLoader.setRequestListener(this);
		if (listView != null) {
			listView.getListView().setSelection(0);
		}
		goodsLoader.load(filter, true, false);
		searchInput.clearFocus();

		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
		searchInput.clearFocus();
	}
	private void hideKeyboard() {
		searchInput.clearFocus();
		InputMethodManager imm = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
	}
}
