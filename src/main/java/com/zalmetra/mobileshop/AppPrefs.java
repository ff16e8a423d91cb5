package com.zalmetra.mobileshop;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings, one SharedPreferences file. init must run first (ZalmetraApp does it).
 * One-time flags read true until they are marked done.
 */
public class AppPrefs {

    private static final String PREFS_NAME = "zalmetra_prefs";

    private static SharedPreferences prefs;

    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return prefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs.getInt(key, defValue);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    /** True until markFirstTimeDone is called for the key. */
    public static boolean isFirstTime(String key) {
        return prefs.getBoolean(key, true);
    }

    public static void markFirstTimeDone(String key) {
        prefs.edit().putBoolean(key, false).apply();
    }

    public static void clearFirstTime(String key) {
        markFirstTimeDone(key);
    }

    public static boolean isFirstShow(String key) {
        return isFirstTime(key);
    }

    public static void markShown(String key) {
        markFirstTimeDone(key);
    }

    /** A flag stays up (true) until setFlag records that its one-time work is done. */
    public static boolean getFlag(String key) {
        return isFirstTime(key);
    }

    public static void setFlag(String key) {
        markFirstTimeDone(key);
    }
}
