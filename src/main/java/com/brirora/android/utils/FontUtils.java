package com.brirora.android.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.R;

/**
 * The app's typefaces, loaded once as named by the strings icon_font_name, normal_font_name and
 * medium_font_name: a font file in the assets ("fonts/x.ttf") or a system family ("sans-serif").
 * A font file that is not there falls back to the system font.
 */
public class FontUtils {

    private static Typeface sIconFont;
    private static Typeface sRegularFont;
    private static Typeface sBoldFont;

    public static void setContext(Context context) {
        sIconFont = load(context, R.string.icon_font_name, Typeface.NORMAL);
        sRegularFont = load(context, R.string.normal_font_name, Typeface.NORMAL);
        sBoldFont = load(context, R.string.medium_font_name, Typeface.BOLD);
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

    private static Typeface load(Context context, int nameResId, int style) {
        String name = context.getString(nameResId);
        if (TextUtils.isEmpty(name) || !name.matches("(?i).*\\.(ttf|otf)$")) {
            return Typeface.create(name, style);
        }
        try {
            return Typeface.createFromAsset(context.getAssets(), name);
        } catch (RuntimeException e) {
            Log.w("FontUtils", "font asset not found : " + name);
            return Typeface.defaultFromStyle(style);
        }
    }
}
