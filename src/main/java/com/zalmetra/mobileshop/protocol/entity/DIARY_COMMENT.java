package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A comment on a diary; replyUser is the user it answers, or null for a comment on the diary
 * itself.
 */
public class DIARY_COMMENT {
    public String commentId;
    public String content;
    public String time;
    public USER user = new USER();
    public USER replyUser;

    public DIARY_COMMENT() {}

    public void fromJson(JSONObject json) {
        commentId = json.optString("comment_id");
        content = json.optString("content");
        time = json.optString("time");
        user.fromJson(json.optJSONObject("user"));
        JSONObject reply = json.optJSONObject("reply_user");
        if (reply != null) {
            replyUser = new USER();
            replyUser.fromJson(reply);
        }
    }
}
