// Stand-in for Fresco's PipelineDraweeControllerBuilder: builds a controller for one image uri.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

/**
 * Keeps only a uri and autoplay flag; Fresco's builder also takes image requests and listeners.
 */
public class PipelineDraweeControllerBuilder {
    private Uri uri;
    private boolean autoPlayAnimations;

    PipelineDraweeControllerBuilder() {
    }

    public PipelineDraweeControllerBuilder setUri(Uri uri) {
        this.uri = uri;
        return this;
    }

    public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlayAnimations) {
        this.autoPlayAnimations = autoPlayAnimations;
        return this;
    }

    public PipelineDraweeController build() {
        return new PipelineDraweeController(uri, autoPlayAnimations);
    }
}
