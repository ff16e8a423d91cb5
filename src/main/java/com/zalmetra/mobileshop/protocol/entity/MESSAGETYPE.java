package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * One kind of message in the message centre. The fields keep the short names the centre's view
 * reads: b is the kind's name, c the count of its unread messages, d the link of its list.
 */
public class MESSAGETYPE {
    /** name, e.g. "系统通知" */
    public String b;
    /** unread messages of this kind */
    public int c;
    /** link of the list screen, e.g. zalmetra://message/system */
    public String d;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        b = json.optString("name");
        c = json.optInt("unread_count");
        d = json.optString("url");
    }
}
