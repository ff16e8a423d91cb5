package com.brirora.android.utils;

/**
 * Where the web shell's server is. BASE_URL is the default until APIClient.setContext reads the
 * saved setting; APIClient keeps it current afterwards.
 */
public class Config {

    /** The web shell's own server (scheme and host, no trailing slash). */
    public static final String DEFAULT_BASE_URL = "https://m.shop.example";

    /** The base URL in use. */
    public static String BASE_URL = DEFAULT_BASE_URL;

    /** Scheme of the links through which pages talk to the app. */
    public static final String SCHEME = "brirora";
}
