/*
 * The single instance keeps mChecked for the whole process, and checkUpdate sets it before the
 * request goes out. Further calls made while a check is pending, or after it succeeded, return at
 * once; only a failed request clears it. On a successful answer with "update" true,
 * showUpdateDialog offers the download. Its positive button opens the "url" field, resolved by
 * APIClient.getUrlFromPath, through an ACTION_VIEW intent.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server once per run whether a newer version of the app is out, and offers to download
 * it. The server answers {"update": false} or {"update": true, "version": ..., "message": ...,
 * "url": <download page>}.
 */
public class AppUpdater {

    private static AppUpdater sInstance;
    /**
     * Set to true when a check starts, and left true after any answer, even unreadable JSON; only
     * onFailure sets it back to false.
     */
    private boolean mChecked;

    private AppUpdater() {
    }

    public static AppUpdater getInstance() {
        if (sInstance == null) {
            sInstance = new AppUpdater();
        }
        return sInstance;
    }

    public void checkUpdate(final Activity activity) {
        if (mChecked) {
            return;
        }
        mChecked = true;
        // If the package lookup fails the code stays 0, and the check still goes out with
        // version=0.
        int versionCode = 0;
        try {
            versionCode = activity.getPackageManager()
                    .getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        // No-cache request, so a stored earlier answer is not reused. A versionCode of 12 asks for
        // "<base>/app/update?platform=android&version=12".
        APIClient.getNoCache("/app/update?platform=android&version=" + versionCode, null,
                new APIClientResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String content) {
                        try {
                            JSONObject result = new JSONObject(content);
                            // A missing "update" key counts as false and shows nothing.
                            if (result.optBoolean("update", false)) {
                                // optString gives "" for a missing key, which showUpdateDialog
                                // treats as no message or no link.
                                showUpdateDialog(activity, result.optString("message"),
                                        result.optString("url"));
                            }
                        } catch (JSONException e) {
                            // mChecked stays true, so a malformed answer is not asked for again
                            // during this run.
                            Log.w("AppUpdater", "bad update answer : " + content);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        // asked again at the next check
                        mChecked = false;
                    }
                });
    }

    private void showUpdateDialog(final Activity activity, String message, final String url) {
        // The answer arrives after a network round trip, and by then the activity may be
        // finishing; no dialog is shown on it then.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.xiaotao_update_tittle))
                .setMessage(TextUtils.isEmpty(message)
                        ? activity.getString(R.string.xiaotao_update_message) : message)
                .setPositiveButton(activity.getString(R.string.xiaotao_update_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With an empty url the button only closes the dialog. A relative
                                // "/download" becomes "<base>/download"; an absolute http(s) link
                                // is used as it is.
                                if (!TextUtils.isEmpty(url)) {
                                    activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                            Uri.parse(APIClient.getUrlFromPath(url))));
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButton(activity.getString(R.string.xiaotao_update_cancel), null)
                .show();
    }
}
