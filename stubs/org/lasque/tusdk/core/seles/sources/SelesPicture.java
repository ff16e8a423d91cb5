// Stand-in for TuSDK's SelesPicture: a still picture fed into filter stages.
package org.lasque.tusdk.core.seles.sources;

import android.graphics.Bitmap;

import org.lasque.tusdk.core.seles.filters.SelesFilter;

public class SelesPicture extends SelesFilter {
    private final Bitmap image;
    private boolean processed;

    public SelesPicture(Bitmap image) {
        super(null);
        this.image = image;
    }

    /** Readies the picture for its targets. */
    public void processImage() {
        processed = true;
    }
}
