/*
 * Starts a Qzone share of the ShareActivity's share data on tap, with the link tagged as channel
 * "qzone". Unlike the QQ listener it passes no app name; the dialog stays open until ShareListener
 * reports success.
 */
package com.zalmetra.mobileshop.activity;

import android.view.View;

import com.zalmetra.mobileshop.util.ToastUtils;

final class ShareQzoneClickListener implements View.OnClickListener
{
    private ShareActivity activity;

    ShareQzoneClickListener(final ShareActivity shareActivity) {
        this.activity = shareActivity;
    }

    @Override
    public final void onClick(final View view) {
        final String share_u = ShareActivity.buildShareUrl(this.activity.shareInfo.url, "qzone");
        this.activity.shareManager.shareToQzone(this.activity, this.activity.shareInfo.title, this.activity.shareInfo.description, share_u, this.activity.shareInfo.imageUrl, this.activity.new ShareListener(this.activity.shareInfo.activitySrc));
        ToastUtils.show(this.activity, "正在处理");
    }
}
