package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * Someone commented on one of the user's diaries: who, what, and the diary (its first picture and
 * its link).
 */
public class CommentMessage {
    public String id;
    public USER user;
    public String content;
    public String diaryImage;
    public String action;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        user = new USER();
        user.fromJson(json.optJSONObject("user"));
        content = json.optString("content");
        diaryImage = json.optString("diary_image");
        action = json.optString("action");
    }
}
