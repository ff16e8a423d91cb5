// Stand-in for Fresco's AbstractDraweeController: names the image a drawee view is to show.
package com.facebook.drawee.controller;

import android.net.Uri;

public abstract class AbstractDraweeController {
    private final Uri uri;
    private final boolean autoPlayAnimations;

    protected AbstractDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    public Uri getUri() {
        return uri;
    }

    /** Kept as given; images are shown through Universal Image Loader, which shows a GIF's first frame. */
    public boolean isAutoPlayAnimations() {
        return autoPlayAnimations;
    }
}
