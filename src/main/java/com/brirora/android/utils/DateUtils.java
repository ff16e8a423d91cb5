package com.brirora.android.utils;

public class DateUtils {

    /** Now, in seconds since the epoch. */
    public static long getDateTime() {
        return System.currentTimeMillis() / 1000;
    }
}
