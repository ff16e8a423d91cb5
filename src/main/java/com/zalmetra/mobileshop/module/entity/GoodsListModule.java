package com.zalmetra.mobileshop.module.entity;

import com.zalmetra.mobileshop.module.ModuleData;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A home module of goods under a title; each goods opens its own action, the title the module's.
 */
public class GoodsListModule extends ModuleData {
    public String title;
    public ArrayList<ModuleGoods> goods = new ArrayList<>();

    @Override
    public void fromJson(JSONObject json) {
        super.fromJson(json);
        goods.clear();
        if (json == null) {
            return;
        }
        title = json.optString("title");
        JSONArray items = json.optJSONArray("goods");
        for (int i = 0; items != null && i < items.length(); i++) {
            goods.add(new ModuleGoods(items.optJSONObject(i)));
        }
    }
}
