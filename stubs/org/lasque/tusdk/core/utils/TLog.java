// Stand-in for TuSDK's TLog: formatted debug logging.
package org.lasque.tusdk.core.utils;

import android.util.Log;

public class TLog {
    private static final String TAG = "TuSdk";

    private TLog() {
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }
}
