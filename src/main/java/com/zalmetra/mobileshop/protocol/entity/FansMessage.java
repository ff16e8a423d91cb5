package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * Someone started following the user; user.followed tells whether the user follows back.
 */
public class FansMessage {
    public String id;
    public USER user;
    public String content;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        user = new USER();
        user.fromJson(json.optJSONObject("user"));
        content = json.optString("content");
    }
}
