/*
 * Home module of scrolling banners: the common fields come from the superclass, and each element
 * of "items" becomes a banner entity.
 */
package com.zalmetra.mobileshop.module.entity;

import com.zalmetra.mobileshop.module.ModuleData;
import com.zalmetra.mobileshop.protocol.entity.BannerEntity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A home module of scrolling banners.
 */
public class BannerModule extends ModuleData {
    public ArrayList<BannerEntity> banners = new ArrayList<>();

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        // The list is cleared first, so parsing again replaces the banners. A null or missing
        // "items" leaves the list empty.
        banners.clear();
        JSONArray items = json == null ? null : json.optJSONArray("items");
        for (int i = 0; items != null && i < items.length(); i++) {
            BannerEntity banner = new BannerEntity();
            banner.fromJson(items.optJSONObject(i));
            banners.add(banner);
        }
    }
}
