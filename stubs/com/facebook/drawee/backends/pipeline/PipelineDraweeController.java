// Stand-in for Fresco's PipelineDraweeController: the controller its builder makes.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;

public class PipelineDraweeController extends AbstractDraweeController {
    PipelineDraweeController(Uri uri, boolean autoPlayAnimations) {
        super(uri, autoPlayAnimations);
    }
}
