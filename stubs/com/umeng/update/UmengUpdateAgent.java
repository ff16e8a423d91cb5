// Stand-in for Umeng's UmengUpdateAgent: keeps the settings it is given; every update check answers "no update" without any network.
package com.umeng.update;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UmengUpdateAgent {
    private static final int STATUS_NO_UPDATE = 1;

    private static UmengUpdateListener updateListener;
    private static UmengDialogButtonListener dialogListener;
    private static boolean updateOnlyWifi = true;
    private static boolean updateAutoPopup = true;
    private static final List<String> checks = Collections.synchronizedList(new ArrayList<String>());

    private UmengUpdateAgent() {
    }

    public static void setUpdateListener(UmengUpdateListener listener) {
        updateListener = listener;
    }

    public static void setDialogListener(UmengDialogButtonListener listener) {
        dialogListener = listener;
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }

    public static void setUpdateAutoPopup(boolean autoPopup) {
        updateAutoPopup = autoPopup;
    }

    public static void update(Context context) {
        check("update");
    }

    public static void silentUpdate(Context context) {
        check("silentUpdate");
    }

    public static void forceUpdate(Context context) {
        check("forceUpdate");
    }

    /** There is never an update to show, so no dialog opens. */
    public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
        checks.add("showUpdateDialog");
    }

    private static void check(String kind) {
        checks.add(kind);
        UmengUpdateListener listener = updateListener;
        if (listener != null) {
            listener.onUpdateReturned(STATUS_NO_UPDATE, new UpdateResponse(false));
        }
    }

    /** The checks asked for so far ("update", "silentUpdate", "forceUpdate"...), oldest first (for tests). */
    public static List<String> getRecordedChecks() {
        synchronized (checks) {
            return new ArrayList<String>(checks);
        }
    }

    public static boolean isUpdateOnlyWifi() {
        return updateOnlyWifi;
    }

    public static boolean isUpdateAutoPopup() {
        return updateAutoPopup;
    }

    public static UmengDialogButtonListener getDialogListener() {
        return dialogListener;
    }

    /** Forgets the recorded checks and listeners (for tests). */
    public static void reset() {
        checks.clear();
        updateListener = null;
        dialogListener = null;
        updateOnlyWifi = true;
        updateAutoPopup = true;
    }
}
