/*
 * Reports whether Wi-Fi is connected by asking ConnectivityManager for Wi-Fi network info. It
 * returns false when that info is null or not connected.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtils {
    public static boolean isWifi(Activity context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Activity.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (mWifi != null && mWifi.isConnected()) {
            return true;
        }
        return false;
    }
}
