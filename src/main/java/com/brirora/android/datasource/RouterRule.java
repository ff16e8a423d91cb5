/*
 * Describes one routing rule read from JSON by Gson, where each field is filled from its
 * SerializedName key. The "sub-routes" key fills parameters with a list of Parameter entries, each
 * keyed by a match string and carrying its own flags. copy gives a partial duplicate with a
 * non-null script.
 */
package com.brirora.android.datasource;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class RouterRule {

    @SerializedName("path")
    public String path;

    @SerializedName("root")
    public boolean root;

    @SerializedName("child")
    public boolean child;

    @SerializedName("modal")
    public boolean modal;

    @SerializedName("refresh")
    public boolean refresh;

    @SerializedName("javascript")
    public String javascript;

    @SerializedName("title")
    public String title;

    @SerializedName("search")
    public boolean search;

    /**
     * JSON key "sub-routes"; each entry holds a match string and flags that mirror the rule's own.
     */
    @SerializedName("sub-routes")
    public ArrayList<Parameter> parameters;

    @SerializedName("navbar-hidden")
    public boolean navBarHidden;

    @SerializedName("navbar-bg")
    public String navBarBg;

    @SerializedName("navbar-color")
    public String navBarColor;

    @SerializedName("navbar-item-color")
    public String navBarItemColor;

    /**
     * A non-static inner class, so every instance is tied to an enclosing RouterRule.
     */
    public class Parameter {

        @SerializedName("match")
        public String match;

        @SerializedName("root")
        public boolean root;

        @SerializedName("child")
        public boolean child;

        @SerializedName("modal")
        public boolean modal;

        @SerializedName("refresh")
        public boolean refresh;

        @SerializedName("javascript")
        public String javascript;

        @SerializedName("search")
        public boolean search;

        @SerializedName("navbar-hidden")
        public boolean navBarHidden;

        @SerializedName("navbar-bg")
        public String navBarBg;

        @SerializedName("navbar-color")
        public String navBarColor;

        @SerializedName("navbar-item-color")
        public String navBarItemColor;

    }

    /**
     * Copies only path, root, modal, refresh, javascript, title, search and navBarHidden. In the
     * copy, child, parameters and the three navbar colors stay at false or null.
     */
    public RouterRule copy() {
        RouterRule rule = new RouterRule();
        rule.root = root;
        rule.path = path;
        rule.modal = modal;
        rule.refresh = refresh;
        rule.javascript = javascript;
        rule.title = title;
        rule.search = search;
        rule.navBarHidden = navBarHidden;
        // A missing script becomes an empty string, so users of the copy need no null check.
        if (rule.javascript == null) rule.javascript = "";
        return rule;
    }
}
