/*
 * Registers the device for LeanCloud push and reports its installation id to the app's backend.
 * registerInBackground saves the current AVInstallation, then posts its id to /install. Only when
 * that post succeeds is the id stored in private preferences, together with the app version code.
 * getInstallationId reads the stored id back and treats it as absent after a version change.
 * resendToBackend reposts a stored id without writing preferences again.
 */
package com.brirora.android.datasource;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVInstallation;
import com.avos.avoscloud.SaveCallback;
import com.loopj.android.http.RequestParams;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;

public class Pusher {

    private Context mContext;

    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final String INSTALLATION_ID = "installation_id";
    private static final String PREFERENCE_NAME = "LeanCloud Push";
    private static final String LOG_TAG = "LeanCloud Pusher";

    public Pusher(Context context) {
        mContext = context;
    }

    /**
     * Returns an empty string, never null, when no id is stored or when the stored version
     * differs, so callers test with isEmpty.
     */
    public String getInstallationId() {
        final SharedPreferences prefs = getPushPreferences();
        String installationId = prefs.getString(INSTALLATION_ID, "");

        if (installationId.isEmpty()) {
            Log.i(LOG_TAG, "InstallationId not found.");
            installationId = "";
        } else {
            // An installation id stored under another app version is discarded.
            int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
            int currentVersion = getAppVersion();
            if (registeredVersion != currentVersion) {
                Log.i(LOG_TAG, "App version changed.");
                installationId = "";
            }
        }
        return installationId;
    }

    public void registerInBackground() {
        AVInstallation.getCurrentInstallation().saveInBackground(new SaveCallback() {
            @Override
            public void done(AVException e) {
                String msg;
                if (e == null) {
                    String installationId = AVInstallation.getCurrentInstallation().getInstallationId();
                    // A resendFlag of false makes the backend callback persist the id.
                    sendInstallationIdToBackend(installationId, false);
                    msg = "Device registered, Installation ID=" + installationId;
                } else {
                    msg = "Error :" + e.getMessage();
                }
                Log.i(LOG_TAG, msg);
            }
        });
    }

    /**
     * Does nothing until a registration has succeeded under the current app version, since
     * getInstallationId returns empty before that.
     */
    public void resendToBackend() {
        String installationId = getInstallationId();
        if (!TextUtils.isEmpty(installationId))
            sendInstallationIdToBackend(installationId, true);
    }

    private void storeInstallationId(String installationId) {
        final SharedPreferences preferences = getPushPreferences();
        int appVersion = getAppVersion();
        Log.i(LOG_TAG, "Saving installationId on app version " + appVersion);

        // commit writes synchronously, and the id and its version are saved together so
        // getInstallationId can compare them.
        preferences.edit().putString(INSTALLATION_ID, installationId).putInt(PROPERTY_APP_VERSION,
                appVersion).commit();
    }

    private SharedPreferences getPushPreferences() {
        return mContext.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);

    }

    /**
     * Posts the id as "token" with type "android". A failure is only logged, so nothing is stored
     * and a later registration has to try again.
     */
    private void sendInstallationIdToBackend(final String installationId, final boolean resendFlag) {
        RequestParams params = new RequestParams();
        params.put("token", installationId);
        params.put("type", "android");
        final String postUrl = APIClient.getUrlFromPath("/install");
        APIClient.post(postUrl, params, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String res) {
                Log.i(LOG_TAG, "Token installationId sent to our server. installationId: " + installationId);
                // A resend skips storing, so the saved id and version stay as they were.
                if (!resendFlag) storeInstallationId(installationId);
            }

            @Override
            public void onFailure(Throwable e, String err) {
                Log.e(LOG_TAG, postUrl + " result : " + err);
            }
        });
    }

    /**
     * @return Application's version code from the context.
     */
    private int getAppVersion() {
        // Returns 0 when there is no PackageManager; an unknown package name becomes a
        // RuntimeException.
        PackageManager pm = mContext.getPackageManager();
        int versionCode = 0;
        if (pm != null) {
            try {
                PackageInfo packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                throw new RuntimeException("Could not get package name: " + e);
            }
        }
        return versionCode;
    }

}
