/*
 * Parses router JSON into a RouterData object with Gson. If Gson throws, the error is logged and
 * null is returned, so callers must check for null.
 */
package com.brirora.android.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.brirora.android.datasource.RouterData;

public class RouterJSONParser {
    public static RouterData parseJSON(String json) {
        Gson gson = new Gson();
        RouterData routerData = null;
        try {
            routerData = gson.fromJson(json, RouterData.class);
        } catch (Exception e) {
            Log.e("RouterJSONParser", "Failed to parse router JSON", e);
        }

        return routerData;
    }
}
