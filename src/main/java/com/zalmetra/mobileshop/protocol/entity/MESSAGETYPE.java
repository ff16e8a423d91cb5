package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * One kind of message in the message centre: its name, the count of its unread messages and the
 * link of its list.
 */
public class MESSAGETYPE {
    /** name, e.g. "系统通知" */
    public String name;
    /** unread messages of this kind */
    public int unreadCount;
    /** link of the list screen, e.g. zalmetra://message/system */
    public String url;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        name = json.optString("name");
        unreadCount = json.optInt("unread_count");
        url = json.optString("url");
    }
}
