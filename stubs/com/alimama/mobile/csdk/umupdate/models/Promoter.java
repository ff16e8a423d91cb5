// Stand-in for the Alimama SDK's Promoter model: only its listener type a is named by the app, which keeps but never calls it.
package com.alimama.mobile.csdk.umupdate.models;

public class Promoter {
    /** Listener type; the app only keeps references to it. */
    public interface a {
    }
}
