/*
 * Gson model of one tab: its index, default URL, titles and flags, plus a list of Enter entries,
 * each with its own title, URLs and image character.
 */
package com.brirora.android.datasource;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouterTab {

    public class Enter {

        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;

        @SerializedName("base-url")
        public String baseUrl;

        @SerializedName("image-char")
        public String imageChar;
    }

    @SerializedName("index")
    public int index;

    @SerializedName("default-url")
    public String defaultUrl;

    @SerializedName("title")
    public String title;

    @SerializedName("nav-title")
    public String navTitle;

    @SerializedName("refresh")
    public boolean refresh;

    @SerializedName("search")
    public boolean search;

    /**
     * Has no SerializedName, so Gson matches the JSON key "enters" by field name.
     */
    public ArrayList<Enter> enters;

    @SerializedName("image-char")
    public String imageChar;


    @SerializedName("navbar-hidden")
    public boolean navBarHidden;

}
