package com.zalmetra.mobileshop.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Prices as shown: "¥" and two decimals, e.g. "¥12.50". Text that is no number is shown as it is.
 */
public class PriceFormatter {

    public static String format(double price) {
        return String.format(Locale.US, "¥%.2f", price);
    }

    public static String format(String price) {
        if (TextUtils.isEmpty(price)) {
            return "";
        }
        try {
            return format(Double.parseDouble(price));
        } catch (NumberFormatException e) {
            return price;
        }
    }
}
