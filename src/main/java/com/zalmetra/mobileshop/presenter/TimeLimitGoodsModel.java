/*
 * Pages through the time-limited sale's goods. refresh asks for page 1 and loadMore for the page
 * after loadedPages. onApiSuccess reads back which page answered from the request url's page
 * query. Page 1 replaces goodsList and any later page appends to it; hasMore comes from the
 * reply's has_more flag, not from the count received.
 */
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
 * The goods of the running time-limited sale (限时特卖), page by page.
 */
public class TimeLimitGoodsModel extends BasePresenter {

    public static final String CMD_GOODS = "Promote.getTimeLimitGoods";
    private static final int PAGE_SIZE = 20;

    public final ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    public boolean hasMore;
    private int loadedPages;

    public TimeLimitGoodsModel(Context context) {
        super(context);
    }

    /** The first page again. */
    public void refresh() {
        load(1);
    }

    public void loadMore() {
        load(loadedPages + 1);
    }

    private void load(int page) {
        execute(new ApiRequest(CMD_GOODS).query("page", page).query("size", PAGE_SIZE));
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // The page is taken from the url of the answered request, so each reply is placed by the
        // page it asked for.
        int page = Integer.parseInt(getParam(request.getUrl(), "page"));
        if (page == 1) {
            goodsList.clear();
        }
        JSONObject data = request.dataObject();
        JSONArray array = data.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            goodsList.add(new SIMPLEGOODS(array.getJSONObject(i)));
        }
        hasMore = data.optBoolean("has_more");
        // loadedPages moves only on success, so after pages 1 and 2 loadMore asks for page 3, and
        // a failed loadMore asks for the same page again next time.
        loadedPages = page;
    }
}
