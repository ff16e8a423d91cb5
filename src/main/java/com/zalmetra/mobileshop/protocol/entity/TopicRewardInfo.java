package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * Whether the user may post to a topic now (available), and otherwise the page (url) that tells
 * how to earn it.
 */
public class TopicRewardInfo {
    public boolean available;
    public String url;

    public TopicRewardInfo() {}

    public void fromJson(JSONObject json) {
        available = json.optInt("available") == 1;
        url = json.optString("url");
    }
}
