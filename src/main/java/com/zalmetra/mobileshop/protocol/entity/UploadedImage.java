package com.zalmetra.mobileshop.protocol.entity;

/**
 * A picture the server has kept: its key (sent back with the form that uses it) and its url.
 */
public class UploadedImage {
    public String key;
    public String url;
}
