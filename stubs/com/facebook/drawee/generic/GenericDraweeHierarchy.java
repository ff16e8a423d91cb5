// Stand-in for Fresco's GenericDraweeHierarchy: the images a drawee shows while loading and on failure, and how it scales the loaded image.
package com.facebook.drawee.generic;

import android.graphics.drawable.Drawable;

import com.facebook.drawee.drawable.ScalingUtils;

/**
 * The values are only stored and are read when SimpleDraweeView next loads an image, unlike
 * Fresco, whose hierarchy changes the drawable on screen at once.
 */
public class GenericDraweeHierarchy {
    private Drawable progressBarImage;
    private ScalingUtils.ScaleType progressBarScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private Drawable failureImage;
    private ScalingUtils.ScaleType failureScaleType = ScalingUtils.ScaleType.CENTER_INSIDE;
    private ScalingUtils.ScaleType actualImageScaleType = ScalingUtils.ScaleType.CENTER_CROP;

    public void setProgressBarImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        progressBarImage = drawable;
        progressBarScaleType = scaleType;
    }

    public void setFailureImage(Drawable drawable, ScalingUtils.ScaleType scaleType) {
        failureImage = drawable;
        failureScaleType = scaleType;
    }

    public void setActualImageScaleType(ScalingUtils.ScaleType scaleType) {
        actualImageScaleType = scaleType;
    }

    public Drawable getProgressBarImage() {
        return progressBarImage;
    }

    public ScalingUtils.ScaleType getProgressBarScaleType() {
        return progressBarScaleType;
    }

    public Drawable getFailureImage() {
        return failureImage;
    }

    public ScalingUtils.ScaleType getFailureScaleType() {
        return failureScaleType;
    }

    public ScalingUtils.ScaleType getActualImageScaleType() {
        return actualImageScaleType;
    }
}
