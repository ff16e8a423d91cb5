// Stand-in for Fresco's ScalingUtils: the scale types a drawee can show its images with.
package com.facebook.drawee.drawable;

import android.widget.ImageView;

public class ScalingUtils {
    private ScalingUtils() {
    }

    /** Scale types of a drawee; each is shown with the ImageView scale type of the same name. */
    public enum ScaleType {
        CENTER,
        CENTER_CROP,
        CENTER_INSIDE;

        public ImageView.ScaleType toImageViewScaleType() {
            return ImageView.ScaleType.valueOf(name());
        }
    }
}
