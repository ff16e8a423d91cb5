// Stand-in for the ShadowDrawableBuilder of the shape drawable library: a rounded shape whose soft-coloured rim stands for its shadow.
package com.ui.drawable.shape.shadow;

import android.graphics.drawable.GradientDrawable;

public class ShadowDrawableBuilder {
    private final int color;
    private final int shadowSize;
    private final int shadowColor;
    private final float cornerRadius;

    /**
     * color fills the shape, a rim shadowSize pixels wide in shadowColor goes round it, corners
     * are rounded by cornerRadius pixels.
     */
    public ShadowDrawableBuilder(int color, int shadowSize, int shadowColor, float cornerRadius) {
        this.color = color;
        this.shadowSize = shadowSize;
        this.shadowColor = shadowColor;
        this.cornerRadius = cornerRadius;
    }

    public GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(color);
        drawable.setCornerRadius(cornerRadius);
        drawable.setStroke(shadowSize, shadowColor);
        return drawable;
    }
}
