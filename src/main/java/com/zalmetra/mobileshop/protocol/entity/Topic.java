package com.zalmetra.mobileshop.protocol.entity;

/**
 * An album of the phone's gallery (a folder of pictures), as the photo picker lists it.
 */
public class Topic {
    public String id;
    public String name;

    public Topic() {}

    public Topic(String id, String name) {
        this.id = id;
        this.name = name;
    }
}
