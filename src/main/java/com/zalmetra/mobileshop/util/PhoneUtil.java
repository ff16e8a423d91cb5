/*
 * Accepts a number that, after trimming, has exactly 11 digits with 1 first and 3-9 second, e.g.
 * "13900000000"; null or empty gives false.
 */
package com.zalmetra.mobileshop.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * Checks of mainland mobile numbers: 11 digits starting with 13-19.
 */
public class PhoneUtil {

    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

    public static boolean isMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && MOBILE.matcher(number.trim()).matches();
    }

    public static boolean isMobile(String number) {
        return isMobileNumber(number);
    }
}
