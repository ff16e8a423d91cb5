package com.zalmetra.mobileshop.common.model;

import com.ui.graphics.shape.drawable.ShapeDrawableBuilder;

/**
 * The background of the tags of a tag view: fill colour, border width and colour, corner radius
 * (pixels).
 */
public class TagBackground extends ShapeDrawableBuilder {

    public TagBackground(int color, int borderWidth, int borderColor, int radius) {
        super(color, borderWidth, borderColor, radius);
    }
}
