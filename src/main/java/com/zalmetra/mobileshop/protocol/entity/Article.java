package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A discovery article that features a goods; type 1 is shown as a picture-and-text list, type 2
 * as goods cards.
 */
public class Article {
    public String id;
    public int type;
    public String title;
    public String coverUrl;
    public String authorName;
    public String count;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("article_id");
        type = json.optInt("type");
        title = json.optString("title");
        coverUrl = json.optString("cover");
        authorName = json.optString("author_name");
        count = json.optString("count");
    }
}
