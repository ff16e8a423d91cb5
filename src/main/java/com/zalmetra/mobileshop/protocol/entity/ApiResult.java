package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * The envelope of a native API answer: error_code (0 = success) and error_desc.
 */
public class ApiResult {
    public int errorCode = -1;
    public String errorDesc;

    /** A null answer leaves errorCode at -1. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        errorCode = json.optInt("error_code", -1);
        errorDesc = json.optString("error_desc");
    }
}
