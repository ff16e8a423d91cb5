/*
 * Fresco SimpleDraweeView that sets the same image hierarchy in every constructor: a centred
 * loading drawable while the image loads, a centred small default image if loading fails, and
 * center-crop scaling for the loaded image.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;

public class NetImageView extends SimpleDraweeView {
    public NetImageView(Context context) {
        super(context);
        initHierarchy();
    }

    public NetImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initHierarchy();
    }

    public NetImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initHierarchy();
    }

    /**
     * Runs after the superclass constructor, so getHierarchy returns the hierarchy that
     * constructor built.
     */
    private void initHierarchy() {
        GenericDraweeHierarchy hierarchy = getHierarchy();
        hierarchy.setProgressBarImage(ContextCompat.getDrawable(getContext(), R.drawable.fresco_loading), ScalingUtils.ScaleType.CENTER);
        hierarchy.setFailureImage(ContextCompat.getDrawable(getContext(), R.drawable.default_image_small), ScalingUtils.ScaleType.CENTER);
        hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP);
    }
}
