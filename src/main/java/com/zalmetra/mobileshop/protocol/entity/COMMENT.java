/*
 * Reads one goods review from a JSON object into public fields; a null object leaves every field
 * as it was.
 */
package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A review of a goods as the goods detail shows it; level is the rating (1 to 5).
 */
public class COMMENT {
    public String authorName;
    public String avatarUrl;
    public String levelImageUrl;
    public String content;
    public String time;
    public int level;
    public String praiseCount;
    public boolean isPrincessComment;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        authorName = json.optString("author_name");
        avatarUrl = json.optString("avatar_url");
        levelImageUrl = json.optString("level_image_url");
        content = json.optString("content");
        time = json.optString("time");
        // A missing "level" gives 0, outside the 1 to 5 rating range.
        level = json.optInt("level");
        praiseCount = json.optString("praise_count");
        // Only an "is_princess" of 1 marks the comment; any other value or a missing key gives
        // false.
        isPrincessComment = json.optInt("is_princess") == 1;
    }
}
