package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * One kind of push notification and whether the user gets it (state 1 on, 0 off).
 */
public class PushSettingItem {
    public String id;
    public String name;
    public int state;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        name = json.optString("name");
        state = json.optInt("state");
    }
}
