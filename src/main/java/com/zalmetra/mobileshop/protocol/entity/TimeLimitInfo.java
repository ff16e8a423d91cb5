package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The goods of the running time-limited sale and the seconds left until it ends.
 */
public class TimeLimitInfo {
    public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    public long remainTime;

    public void fromJson(JSONObject json) {
        goodsList.clear();
        if (json == null) {
            return;
        }
        remainTime = json.optLong("remain_time");
        JSONArray goods = json.optJSONArray("goods");
        for (int i = 0; goods != null && i < goods.length(); i++) {
            goodsList.add(new SIMPLEGOODS(goods.optJSONObject(i)));
        }
    }
}
