/*
 * Shares the current share data as a WeChat timeline webpage when tapped, tagging the link with
 * "wechat_timeline".
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

import com.zalmetra.mobileshop.share.ShareHelper;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

final class ShareTimelineClickListener implements View.OnClickListener {
    private ShareActivity activity;

    ShareTimelineClickListener(ShareActivity shareActivity) {
        activity = shareActivity;
    }

    @Override
    public final void onClick(View v) {
        String share_u = ShareActivity.buildShareUrl(activity.shareInfo.url, "wechat_timeline");
        Map<String, String> properties = new HashMap<>();
        properties.put("activity_src", activity.shareInfo.activitySrc);
        // Passes true where ShareWechatClickListener passes false; activity_src travels in the
        // properties map.
        ShareHelper.getInstance(activity).shareWebpage(activity.thumbnail, share_u, activity.shareInfo.title, activity.shareInfo.description, true, properties);
        ToastUtils.show(activity, "正在处理");

        // With no result callback here, the dialog closes through onPause instead.
        activity.finishOnPause = true;
    }
}
