package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An issue of a magazine that features goods. Callers read the name as title or name and the
 * cover as coverUrl or cover; fromJson fills both. url is the app link of the issue's goods page;
 * goods is filled only by the issue's own goods list.
 */
public class MAGAZINE {
    public String id;
    public String title;
    public String name;
    public String issue;
    public String coverUrl;
    public String cover;
    public String description;
    public String introTitle;
    public String originalDescription;
    public String translatedDescription;
    public int goodsCount;
    public String url;
    public ArrayList<SIMPLEGOODS> goods = new ArrayList<>();

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("magazine_id");
        title = name = json.optString("title");
        issue = json.optString("issue");
        coverUrl = cover = json.optString("cover");
        description = json.optString("description");
        introTitle = json.optString("intro_title");
        originalDescription = json.optString("original_description");
        translatedDescription = json.optString("translated_description");
        goodsCount = json.optInt("goods_count");
        url = json.optString("url");
        goods.clear();
        JSONArray array = json.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            goods.add(new SIMPLEGOODS(array.optJSONObject(i)));
        }
    }
}
