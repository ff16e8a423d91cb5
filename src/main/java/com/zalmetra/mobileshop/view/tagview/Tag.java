package com.zalmetra.mobileshop.view.tagview;

/**
 * One label of a TagListView. Callers read the label as title, text or name; url is the route a
 * click tag opens; a non-zero textColor and a tagBg override the list's own style.
 */
public class Tag {
    private String title;
    private int textColor;
    public TagBg tagBg;
    public String url;

    public Tag() {}

    public Tag(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return title;
    }

    public String getName() {
        return title;
    }

    public void setName(String name) {
        this.title = name;
    }

    public int getTextColor() {
        return textColor;
    }
}
