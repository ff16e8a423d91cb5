/*
 * Shares the current share data as a webpage to a WeChat friend when tapped, tagging the link with
 * "wechat_friend".
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

import com.zalmetra.mobileshop.share.ShareHelper;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

final class ShareWechatClickListener implements View.OnClickListener {
    private ShareActivity activity;

    ShareWechatClickListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        String share_u = ShareActivity.buildShareUrl(activity.shareInfo.url, "wechat_friend");
        Map<String, String> properties = new HashMap<>();
        properties.put("activity_src", activity.shareInfo.activitySrc);
        // Uses whatever thumbnail the activity holds at click time, which is the launcher icon if
        // the image has not loaded.
        ShareHelper.getInstance(activity).shareWebpage(activity.thumbnail, share_u, activity.shareInfo.title, activity.shareInfo.description, false, properties);
        ToastUtils.show(activity, "正在处理");

        // No result callback exists here, so onPause closes the dialog.
        activity.finishOnPause = true;
    }
}
