package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A price range of the search filter, in whole yuan; 0~0 stands for all prices.
 */
public class PriceRange {
    public int min;
    public int max;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        min = json.optInt("min");
        max = json.optInt("max");
    }
}
