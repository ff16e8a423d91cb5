package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A notice of the shop to the user; its action is a link that the row opens.
 */
public class SystemMessage {
    public String messageId;
    public String title;
    public String content;
    public String action;
    /** unix time in seconds */
    public long createdAt;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        messageId = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        action = json.optString("action");
        createdAt = json.optLong("created_at");
    }
}
