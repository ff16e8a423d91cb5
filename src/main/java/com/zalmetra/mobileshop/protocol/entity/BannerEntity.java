package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * One picture of a banner strip and the route its tap opens.
 */
public class BannerEntity {
    public String imageUrl;
    public String action;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        imageUrl = json.optString("image_url");
        action = json.optString("action");
    }
}
