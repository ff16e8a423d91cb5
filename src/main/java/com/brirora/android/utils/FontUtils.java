package com.brirora.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.R;

/**
 * The app's typefaces, loaded once from the assets named by the strings icon_font_name,
 * normal_font_name and medium_font_name. A font that is not there falls back to the system one.
 */
public class FontUtils {

    private static Typeface sIconFont;
    private static Typeface sRegularFont;
    private static Typeface sBoldFont;

    public static void setContext(Context context) {
        sIconFont = load(context, R.string.icon_font_name, Typeface.DEFAULT);
        sRegularFont = load(context, R.string.normal_font_name, Typeface.DEFAULT);
        sBoldFont = load(context, R.string.medium_font_name, Typeface.DEFAULT_BOLD);
    }

    /** The icon font: its characters are the glyphs StringUtils.getFontString returns. */
    public static Typeface getIconFont() {
        return sIconFont;
    }

    public static Typeface getRegularFont() {
        return sRegularFont;
    }

    public static Typeface getBoldFont() {
        return sBoldFont;
    }

    private static Typeface load(Context context, int nameResId, Typeface fallback) {
        String assetName = context.getString(nameResId);
        if (TextUtils.isEmpty(assetName)) {
            return fallback;
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), assetName);
        } catch (RuntimeException e) {
            Log.w("FontUtils", "font asset not found : " + assetName);
            return fallback;
        }
    }
}
