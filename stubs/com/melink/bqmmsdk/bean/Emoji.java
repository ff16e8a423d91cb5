// Stand-in for BQMM's Emoji bean: one sticker with its code, name and image files.
package com.melink.bqmmsdk.bean;

public class Emoji {
    private final String emoCode;
    private final String emoText;
    private final String mainImage;
    private final String thumbail;
    private final String pathofImage;
    private final String pathofThumb;

    /**
     * mainImage and thumbail are uris of the sticker's image and thumbnail; pathofImage and
     * pathofThumb are their local files.
     */
    public Emoji(String emoCode, String emoText, String mainImage, String thumbail, String pathofImage,
            String pathofThumb) {
        this.emoCode = emoCode;
        this.emoText = emoText;
        this.mainImage = mainImage;
        this.thumbail = thumbail;
        this.pathofImage = pathofImage;
        this.pathofThumb = pathofThumb;
    }

    public String getEmoCode() {
        return emoCode;
    }

    public String getEmoText() {
        return emoText;
    }

    public String getMainImage() {
        return mainImage;
    }

    public String getThumbail() {
        return thumbail;
    }

    public String getPathofImage() {
        return pathofImage;
    }

    public String getPathofThumb() {
        return pathofThumb;
    }
}
