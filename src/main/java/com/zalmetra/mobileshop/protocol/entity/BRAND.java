package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A brand: the filter options, the brand hall and the brand block of a goods. The logo is read as
 * logo or imageUrl; url is the app link of the brand's goods list.
 */
public class BRAND {
    public String id;
    public String name;
    public String logo;
    public String imageUrl;
    public String country;
    public String description;
    public int goodsCount;
    public String url;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("brand_id");
        name = json.optString("brand_name");
        logo = imageUrl = json.optString("logo");
        country = json.optString("country");
        description = json.optString("description");
        goodsCount = json.optInt("goods_count");
        url = json.optString("url");
    }
}
