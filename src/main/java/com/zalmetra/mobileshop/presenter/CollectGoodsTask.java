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
 * The user's favourite goods: collect (Collect.add; with is_arrival_notice=1 it also asks to be
 * told when the goods is back in stock), cancel (Collect.cancel) and the list, page by page
 * (Collect.getList into {@link #goodsList}).
 */
public class CollectGoodsTask extends BasePresenter {

    public static final String CMD_ADD = "Collect.add";
    public static final String CMD_CANCEL = "Collect.cancel";
    public static final String CMD_LIST = "Collect.getList";
    private static final int PAGE_SIZE = 20;

    public final ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    public boolean hasMore;
    private int loadedPages;

    public CollectGoodsTask(Context context) {
        super(context);
    }

    public void collect(String goodsId) {
        run(CMD_ADD, "goods_id", goodsId);
    }

    public void addCollect(String goodsId) {
        collect(goodsId);
    }

    /** Collects the goods and asks for a message when it is back in stock. */
    public void addArrivalNotice(String goodsId) {
        execute(new ApiRequest(CMD_ADD).param("goods_id", goodsId).query("is_arrival_notice", 1));
    }

    public void cancel(String goodsId) {
        run(CMD_CANCEL, "goods_id", goodsId);
    }

    public void cancelCollect(String goodsId) {
        cancel(goodsId);
    }

    /** The first page of the list again. */
    public void refresh() {
        loadPage(1);
    }

    public void loadMore() {
        loadPage(loadedPages + 1);
    }

    private void loadPage(int page) {
        execute(new ApiRequest(CMD_LIST).query("page", page).query("size", PAGE_SIZE));
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (!CMD_LIST.equals(request.cmd)) {
            return;
        }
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
        loadedPages = page;
    }
}
