package com.zalmetra.mobileshop.view.tagview;

/**
 * The background of one Tag: fill colour, border width and colour, corner radius (pixels).
 */
public class TagBg {
    public int backgroundColor;
    public int borderWidth;
    public int borderColor;
    public int cornerRadius;
}
