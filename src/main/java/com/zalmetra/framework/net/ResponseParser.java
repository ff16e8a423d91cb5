package com.zalmetra.framework.net;

import org.json.JSONObject;

/**
 * Reads the reply envelope {@code {"error_code": 0, "error_desc": "", "data": ...}}.
 */
public class ResponseParser {

	/** error_code; -1 when the reply is missing or has none */
	public int code = -1;
	/** error_desc */
	public String desc = "";
	/** data: a JSONObject, a JSONArray, another JSON value, or null */
	public Object data;

	public boolean isSuccess() {
		return code == 0;
	}

	public static ResponseParser parse(JSONObject json) {
		ResponseParser result = new ResponseParser();
		if (json != null) {
			result.code = json.optInt("error_code", -1);
			result.desc = json.optString("error_desc", "");
			Object data = json.opt("data");
			result.data = data == JSONObject.NULL ? null : data;
		}
		return result;
	}
}
