package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One block of a picture-and-text page: a text (HTML), or a picture with the goods it shows.
 */
public class DiscoverGraphicItem {
    public String text;
    public String imageUrl;
    public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();

    /** A picture block; otherwise a text block. */
    public boolean isImage() {
        return imageUrl != null && imageUrl.length() > 0;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        text = json.optString("text");
        imageUrl = json.optString("image_url");
        goodsList.clear();
        JSONArray array = json.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            goodsList.add(new SIMPLEGOODS(array.optJSONObject(i)));
        }
    }
}
