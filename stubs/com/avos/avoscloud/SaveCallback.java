// Stand-in for the LeanCloud SDK's SaveCallback: told when a background save is done.
package com.avos.avoscloud;

public abstract class SaveCallback {

    /** e is null when the save succeeded. */
    public abstract void done(AVException e);
}
