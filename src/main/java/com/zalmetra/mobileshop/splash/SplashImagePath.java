package com.zalmetra.mobileshop.splash;

import com.zalmetra.mobileshop.ZalmetraApp;

import java.io.File;

/**
 * Where the splash ad picture of the app config is kept between starts.
 */
public class SplashImagePath {

    public static String getPath() {
        return new File(ZalmetraApp.getInstance().getFilesDir(), "splash_ad.jpg").getAbsolutePath();
    }
}
