// Stand-in for the LeanCloud SDK's AVInstallation: this device's push installation, with a stable local id; saving succeeds locally.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * The installation id is made once and kept in the preferences of the context given to
 * AVOSCloud.initialize() (in memory only before that).
 */
public class AVInstallation {

    private static final String PREFERENCES = "com.avos.avoscloud.installation";
    private static final String KEY_ID = "installationId";

    private static AVInstallation sCurrent;

    private final String mInstallationId;

    private AVInstallation(String installationId) {
        mInstallationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (sCurrent == null) {
            Context context = AVOSCloud.getContext();
            String id = null;
            if (context != null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
                id = prefs.getString(KEY_ID, null);
                if (id == null) {
                    id = newId();
                    prefs.edit().putString(KEY_ID, id).commit();
                }
            } else {
                id = newId();
            }
            sCurrent = new AVInstallation(id);
        }
        return sCurrent;
    }

    private static String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public String getInstallationId() {
        return mInstallationId;
    }

    /** Nothing to send: calls back at once with no error. */
    public void saveInBackground(SaveCallback callback) {
        if (callback != null) {
            callback.done(null);
        }
    }
}
