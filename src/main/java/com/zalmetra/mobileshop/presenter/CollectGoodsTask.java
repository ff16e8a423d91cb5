package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The user's favourite goods: the list page by page (Collect.getList), collect (Collect.add) and
 * cancel (Collect.cancel).
 */
public class CollectGoodsTask extends BasePresenter {

	private static final int PAGE_SIZE = 10;

	/** the pages loaded so far */
	public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<SIMPLEGOODS>();
	public boolean hasMore;
	/** the last page loaded; 0 before the first */
	private int page;

	public CollectGoodsTask(Context context) {
		super(context);
	}

	/** Loads the first page again. */
	public void refresh() {
		load(1);
	}

	public void loadMore() {
		load(page + 1);
	}

	private void load(int page) {
		execute(new ApiRequest("Collect.getList").query("page", page).query("size", PAGE_SIZE));
	}

	public void collect(String goodsId) {
		run("Collect.add", "goods_id", goodsId);
	}

	public void cancelCollect(String goodsId) {
		run("Collect.cancel", "goods_id", goodsId);
	}

	@Override
	protected void onApiSuccess(ApiRequest request) throws JSONException {
		if (!"Collect.getList".equals(request.cmd)) {
			return;
		}
		JSONObject data = request.dataObject();
		int loaded = Integer.parseInt(getParam(request.getUrl(), "page"));
		if (loaded == 1) {
			goodsList.clear();
		}
		JSONArray array = data == null ? null : data.optJSONArray("goods_list");
		for (int i = 0; array != null && i < array.length(); i++) {
			goodsList.add(new SIMPLEGOODS(array.getJSONObject(i)));
		}
		page = loaded;
		hasMore = data != null && data.optInt("has_more") == 1;
	}
}
