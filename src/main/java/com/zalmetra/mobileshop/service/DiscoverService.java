/*
 * Fetches one discovery article with the Discover.getDetail command and keeps the parsed answer in
 * public fields for the screen to read after success. Both request methods send the same command
 * and differ only in the type parameter. onApiSuccess parses header, goods and items the same way
 * whatever type was asked for, so each array the server sends fills its list and an absent one
 * leaves its list empty.
 */
package com.zalmetra.mobileshop.service;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGoods;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGraphicItem;
import com.zalmetra.mobileshop.protocol.entity.SHARE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A discovery article (Discover.getDetail): its header ({@link #detail}) and its body, goods cards
 * ({@link #goodsList}) or blocks of text and pictures ({@link #graphicList}).
 */
public class DiscoverService extends BasePresenter {

    public static final String CMD_DETAIL = "Discover.getDetail";

    public Detail detail = new Detail();
    public final ArrayList<DiscoverGoods> goodsList = new ArrayList<>();
    public final ArrayList<DiscoverGraphicItem> graphicList = new ArrayList<>();

    /** The header of an article; shareUrl is what its share button shares. */
    public static class Detail {
        public String title;
        public String cover;
        public String authorName;
        public String authorAvatarUrl;
        public String time;
        public String count;
        public String desc;
        public SHARE shareUrl;
    }

    public DiscoverService(Context context) {
        super(context);
    }

    /**
     * type 1 asks for the graphic form of the article; requestCardDetail sends type 2 for the
     * goods cards.
     */
    public void requestGraphicDetail(String articleId) {
        run(CMD_DETAIL, "article_id", articleId, "type", 1);
    }

    public void requestCardDetail(String articleId) {
        run(CMD_DETAIL, "article_id", articleId, "type", 2);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        // The header is built in a fresh Detail and swapped in whole, so detail never mixes fields
        // of two answers.
        Detail header = new Detail();
        header.title = data.optString("title");
        header.cover = data.optString("cover");
        header.authorName = data.optString("author_name");
        header.authorAvatarUrl = data.optString("author_avatar");
        header.time = data.optString("time");
        header.count = data.optString("count");
        header.desc = data.optString("desc");
        // shareUrl stays null when the answer has no share object.
        if (data.optJSONObject("share") != null) {
            header.shareUrl = new SHARE();
            header.shareUrl.fromJson(data.optJSONObject("share"));
        }
        detail = header;
        // Cleared before refilling, so a second answer replaces the first rather than appending;
        // getJSONObject throws JSONException on an element that is not an object, leaving only the
        // items before it in the list.
        goodsList.clear();
        JSONArray array = data.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            DiscoverGoods goods = new DiscoverGoods();
            goods.fromJson(array.getJSONObject(i));
            goodsList.add(goods);
        }
        graphicList.clear();
        array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            DiscoverGraphicItem item = new DiscoverGraphicItem();
            item.fromJson(array.getJSONObject(i));
            graphicList.add(item);
        }
    }
}
