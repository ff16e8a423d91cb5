// Stand-in for the ShapeDrawableBuilder of the shape drawable library: a rounded rectangle with a fill colour and a border.
package com.ui.graphics.shape.drawable;

import android.graphics.drawable.GradientDrawable;

public class ShapeDrawableBuilder {
    private final int backgroundColor;
    private final int borderWidth;
    private final int borderColor;
    private final float cornerRadius;

    /** Sizes in pixels; a border width of 0 draws no border. */
    public ShapeDrawableBuilder(int backgroundColor, int borderWidth, int borderColor, float cornerRadius) {
        this.backgroundColor = backgroundColor;
        this.borderWidth = borderWidth;
        this.borderColor = borderColor;
        this.cornerRadius = cornerRadius;
    }

    /** A new drawable each time, so views do not share state. */
    public GradientDrawable build() {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(backgroundColor);
        drawable.setCornerRadius(cornerRadius);
        if (borderWidth > 0) {
            drawable.setStroke(borderWidth, borderColor);
        }
        return drawable;
    }
}
