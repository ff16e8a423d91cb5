package com.zalmetra.mobileshop.protocol.entity;

/**
 * A picture of the phone's gallery: its file and the album (topic) it is in.
 */
public class AlbumPhoto {
    public String path;
    public String topicId;
    public String topicName;

    public AlbumPhoto() {}

    public AlbumPhoto(String path, String topicId, String topicName) {
        this.path = path;
        this.topicId = topicId;
        this.topicName = topicName;
    }
}
