// Stand-in for Umeng update's UmengUpdateListener: told the outcome of an update check.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus: 0 = update available, 1 = no update, 2 = no Wi-Fi, 3 = time out. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
