package com.zalmetra.mobileshop;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalmetra.mobileshop.presenter.ApiService;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;

import java.io.File;

/**
 * The application of both shop parts: the web shell's set-up runs first, then the native
 * shop's (saved settings and hosts, session, image loader, app config from the server).
 */
public class ZalmetraApp extends com.brirora.android.Application {

    private static ZalmetraApp instance;

    public static ZalmetraApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();

        AppPrefs.init(this);
        AppConfig.init(this);
        // a start has the saved session and profile, and no cart count yet
        UserSession.refresh();
        USER_INFO.refresh();
        ApiService.cartCount = 0;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options)
                .build());

        AppConfig2.getInstance().load(this);
    }

    /** Frees the pictures held in memory (on leaving the app). */
    public void releaseMemory() {
        ImageLoader.getInstance().clearMemoryCache();
    }

    /** Deletes the cached pictures and the app's cache files. */
    public static void clearCache() {
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        deleteContents(instance.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deleteContents(file);
            }
            file.delete();
        }
    }
}
