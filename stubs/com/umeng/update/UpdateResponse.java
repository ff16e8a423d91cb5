// Stand-in for Umeng update's UpdateResponse: the answer of an update check; here it never offers an update.
package com.umeng.update;

public class UpdateResponse {
    public final boolean hasUpdate;

    public UpdateResponse(boolean hasUpdate) {
        this.hasUpdate = hasUpdate;
    }
}
