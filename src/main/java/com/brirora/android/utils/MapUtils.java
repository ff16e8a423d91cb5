package com.brirora.android.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Route parameters arrive percent-encoded (each one is a single path segment); these helpers
 * decode them.
 */
public class MapUtils {

    /** A new, changeable map with every value decoded ("a%2Fb" gives "a/b"). */
    public static Map<String, String> decodeMap(Map<String, String> params) {
        Map<String, String> decoded = new HashMap<String, String>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String value = entry.getValue();
                decoded.put(entry.getKey(), value == null ? null : Uri.decode(value));
            }
        }
        return decoded;
    }

    /**
     * A "key=value&key2=value2" string (itself possibly encoded as one segment) as a map, keys
     * and values decoded.
     */
    public static Map<String, String> decodeParamsString(String paramsString) {
        Map<String, String> params = new HashMap<String, String>();
        if (TextUtils.isEmpty(paramsString)) {
            return params;
        }
        String text = paramsString.contains("=") ? paramsString : Uri.decode(paramsString);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int index = pair.indexOf('=');
            String key = index < 0 ? pair : pair.substring(0, index);
            String value = index < 0 ? "" : pair.substring(index + 1);
            params.put(Uri.decode(key), Uri.decode(value));
        }
        return params;
    }
}
