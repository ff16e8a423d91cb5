package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A themed sale (专题): its picture, lowest price, text and end time (unix seconds).
 */
public class SubjectItem {
    public String topicId;
    public String title;
    public String imageUrl;
    public String price;
    public String description;
    public long endTime;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        topicId = json.optString("topic_id");
        title = json.optString("title");
        imageUrl = json.optString("image_url");
        price = json.optString("price");
        description = json.optString("description");
        endTime = json.optLong("end_time");
    }
}
