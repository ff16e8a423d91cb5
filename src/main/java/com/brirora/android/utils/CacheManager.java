package com.brirora.android.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * Pages fetched ahead of time, by preload key. A web view that finds its page here shows it
 * without a request and removes it, so a preloaded copy is used once.
 */
public class CacheManager extends HashMap<String, String> {

    private static CacheManager sInstance;

    private CacheManager() {
    }

    public static void createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CacheManager();
        }
    }

    public static CacheManager getInstance() {
        return sInstance;
    }

    /** The key a page path is kept under. */
    public String preloadKey(String path) {
        return "preload:" + path;
    }
}
