/*
 * Shows a bottom sheet of share targets for the SHARE entity passed as the "share" Parcelable
 * extra. onCreate reads that entity, prepares a thumbnail and binds one click listener per target.
 * Those listeners read shareInfo, shareManager, thumbnail and finishOnPause straight from this
 * activity. QQ and Qzone shares report back through ShareListener, which closes the dialog on
 * success. WeChat shares instead set finishOnPause, so the dialog closes the next time it is
 * paused. Every close path goes through finish, which plays the exit animation.
 */
package com.zalmetra.mobileshop.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.share.ShareManager;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.util.ToastUtils;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择分享方式对话框
 */
public class ShareActivity extends BaseActivity {
    SHARE shareInfo;

    /**
     * Set by the WeChat listeners; while true, the next onPause closes the dialog.
     */
    boolean finishOnPause;
    ShareManager shareManager;
    /**
     * Image handed to WeChat shares; it starts as the launcher icon and may be swapped for the
     * image downloaded from shareInfo.imageUrl.
     */
    Bitmap thumbnail;

    // 给分享链接加上渠道参数 ch_from
    static String buildShareUrl(final String url, final String channel) {
        return TextUtils.isEmpty(url) ? "" : Uri.parse(url).buildUpon().appendQueryParameter("ch_from", channel).build().toString();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);

        setContentView(R.layout.dialog_share_bottom);

        this.shareInfo = (SHARE) getIntent().getParcelableExtra("share");
        // Without share data no listener could build a share, so the dialog closes before any
        // button is bound.
        if (shareInfo == null) {
            finish();
            return;
        }
        shareManager = ShareManager.getInstance(this);

        // Default thumbnail, so a WeChat share tapped before the download finishes, or after it
        // fails, still has an image.
        thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        if (!TextUtils.isEmpty(shareInfo.imageUrl)) {
            final ShareActivity activity = this;
            ImageLoader.getInstance().loadImage(shareInfo.imageUrl, new ImageLoadingListener() {
                @Override
                public final void onLoadingStarted(String imageUri, View view) {}
                @Override
                public final void onLoadingFailed(String s, View view, FailReason failReason) {}
                @Override
                public final void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    // A null result keeps the current thumbnail; listeners read the field at click
                    // time, so a later load only affects later clicks.
                    if (bitmap != null) {
                        activity.thumbnail = bitmap;
                    }
                }
                @Override
                public final void onLoadingCancelled(String imageUri, View view) {}
            });
        }
        bindShareButtons();
    }



    private void bindShareButtons() {
        TextView wx = (TextView) findViewById(R.id.dialog_share_wx);
        // Each target view is optional in the layout; a missing one simply gets no listener.
        if (wx != null) {
            wx.setOnClickListener(new ShareWechatClickListener(this));
        }
        TextView wx_fc = (TextView) findViewById(R.id.dialog_share_friend_circle);
        if (wx_fc != null) {
            wx_fc.setOnClickListener(new ShareTimelineClickListener(this));
        }
        TextView qq = (TextView) findViewById(R.id.dialog_share_qq);
        if (qq != null) {
            qq.setOnClickListener(new ShareQqClickListener(this));
        }
        TextView qq_z = (TextView) findViewById(R.id.dialog_share_qq_zone);
        if (qq_z != null) {
            qq_z.setOnClickListener(new ShareQzoneClickListener(this));
        }
        // btnCancel and share_root are not null-checked, so dialog_share_bottom must contain both.
        findViewById(R.id.btnCancel).setOnClickListener(new CancelClickListener(this));
        findViewById(R.id.share_root).setOnClickListener(new RootClickListener(this));
    }

    /**
     * Result callback for QQ and Qzone shares; url holds the value posted on the event bus after
     * success, which the click listeners fill with shareInfo.activitySrc.
     */
    final class ShareListener implements IUiListener {
        private String url;
        private ShareActivity shareActivity;
        private boolean flag;

        public ShareListener(final String u) {
            this.shareActivity = ShareActivity.this;
            this.flag = false;
            this.url = u;
        }

        @Override
        public final void onComplete(final Object o) {
            if (AppConfig.DEBUG) {
                ToastUtils.show(this.shareActivity, "onComplete: " + o.toString());
            }
            else {
                ToastUtils.show(this.shareActivity, "分享成功");
            }
            // The BusEvent is only posted when a value was given; the dialog closes on success
            // either way.
            if (!TextUtils.isEmpty(this.url)) {
                EventBus.getDefault().post(new BusEvent(4, 4, this.url));
            }
            this.shareActivity.finish();
        }

        /**
         * Error and cancel only show a toast and leave the dialog open.
         */
        @Override
        public final void onError(final UiError uiError) {
            if (AppConfig.DEBUG) {
                ToastUtils.show(this.shareActivity, "onError: " + uiError.errorMessage);
            }
            else {
                ToastUtils.show(this.shareActivity, "分享失败：" + uiError.errorMessage);
            }
        }

        @Override
        public final void onCancel() {
            ToastUtils.show(this.shareActivity, "取消分享");
        }
    }

    private void showLoading() {
        ToastUtils.show(this, "正在处理");
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Once a WeChat listener has set the flag, leaving the activity for any reason closes it.
        if (finishOnPause)
            finish();
    }

    @Override
    public final void onResponse(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // Any network response or request error routed through BaseActivity closes the dialog
        // after the base handling runs.
        super.onResponse(url, json, status);
        finish();
    }

    @Override
    public final void onRequestError(String m) {
        super.onRequestError(m);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the push-up exit animation replaces the default transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);

    }
}
