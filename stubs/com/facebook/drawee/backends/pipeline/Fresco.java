// Stand-in for Fresco's entry point: Fresco's image pipeline needs native code, so drawee views load through Universal Image Loader, set up here when nobody did yet.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Fresco {
    private Fresco() {
    }

    /** Sets up Universal Image Loader with its default configuration unless it already is. */
    public static synchronized void initialize(Context context) {
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
