package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A province, city or district of the region picker.
 */
public class REGION {
    public String id;
    public String name;

    public REGION() {}

    public REGION(JSONObject json) {
        id = json.optString("id");
        name = json.optString("name");
    }
}
