package com.zalmetra.mobileshop.protocol.entity;

import android.app.Activity;
import android.text.TextUtils;

import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import org.json.JSONObject;

/**
 * A notice of the app config shown once in a dialog at start; its button may open a route.
 */
public class StartupNotice {
    public String id;
    public String title;
    public String content;
    public String action;

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        action = json.optString("action");
    }

    /**
     * Shows the notice unless it is empty or was shown before.
     *
     * @return true when the dialog is shown
     */
    public boolean show(final Activity activity) {
        final String key = "startup_notice_" + id;
        if (TextUtils.isEmpty(content) || !AppPrefs.isFirstTime(key)) {
            return false;
        }
        AppPrefs.markFirstTimeDone(key);
        DialogUtils.showDialog(activity, title, content, TextUtils.isEmpty(action) ? "知道了" : "去看看", "关闭",
                new DialogUtils.OkCancelListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onOk() {
                        if (!TextUtils.isEmpty(action)) {
                            UrlRouter.open(activity, action, false);
                        }
                    }
                });
        return true;
    }
}
