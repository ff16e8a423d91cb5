// Stand-in for the LeanCloud SDK's PushService: keeps the activity that push notifications would open; no push arrives here.
package com.avos.avoscloud;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    private static Class<? extends Activity> sDefaultCallback;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        sDefaultCallback = cls;
    }

    /** The activity given to setDefaultPushCallback(), or null. */
    public static synchronized Class<? extends Activity> getDefaultPushCallback() {
        return sDefaultCallback;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
