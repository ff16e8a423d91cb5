/*
 * Reads a category's id and name from JSON; a null object leaves both unchanged, and missing keys
 * give empty strings.
 */
package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A category as a search filter option.
 */
public class Category {
    public String id;
    public String name;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("cat_id");
        name = json.optString("cat_name");
    }
}
