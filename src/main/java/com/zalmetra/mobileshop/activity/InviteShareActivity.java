/*
 * Shows an invitation page whose title, HTML description and share content come from
 * InviterService, and lets a logged-in user share the invite link to a WeChat chat, the WeChat
 * timeline or QQ. onCreate starts the load at once and keeps the content hidden behind the loading
 * view. onSuccess fills the views, starts fetching the share image and switches between the
 * logged-in and logged-out layouts. Every click listener registered here is this activity, so all
 * taps go through the one onClick switch, where the share buttons send users who are not logged in
 * to the login screen instead. Share links get a ch_from query parameter naming the channel, and a
 * completed QQ share closes the activity.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.share.ShareHelper;
import com.zalmetra.mobileshop.share.ShareManager;
import com.zalmetra.mobileshop.presenter.InviterService;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class InviteShareActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bitmap sent with WeChat shares. It starts as the launcher icon and is replaced by the
     * server's share image once that finishes downloading, so a share tapped earlier uses the
     * icon.
     */
    Bitmap shareBitmap;
    private LoadingView loadingView;
    private View contentView;
    private View loginView;
    private View noLoginView;
    private TextView titleView;
    private TextView inviteCodeView;
    private WebView descView;
    private TextView mineView;
    private View lineView;

    private ShareManager shareManager;
    /**
     * Its inviteInfo field is read by onSuccess, by the link clicks and by the share methods.
     */
    private InviterService shareLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide-in from the bottom pairs with the slide-up transition set in finish().
        overridePendingTransition(R.anim.push_buttom_in, R.anim.push_buttom_out);
        setContentView(R.layout.activity_invite);
        shareManager = ShareManager.getInstance(this);

        shareLoader = new InviterService(this);
        shareLoader.addResponseListener((RequestListener) this);
        shareLoader.load();

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.showLoading();
        // The retry button reports to onClick, where the R.id.retry case hides the content and
        // reloads.
        loadingView.setRetryBtnClick(this);

        contentView = findViewById(R.id.content);
        contentView.setVisibility(View.GONE);
        loginView = findViewById(R.id.invite_login);
        noLoginView = findViewById(R.id.invite_no_login);
        noLoginView.setOnClickListener(this);

        findViewById(R.id.close).setOnClickListener(this);
        findViewById(R.id.invite_detail).setOnClickListener(this);

        findViewById(R.id.invite_top).setOnClickListener(this);
        mineView = ((TextView) findViewById(R.id.invite_mine));
        mineView.setOnClickListener(this);
        lineView = findViewById(R.id.v_line);

        findViewById(R.id.share_wx).setOnClickListener(this);
        findViewById(R.id.share_timeline).setOnClickListener(this);
        findViewById(R.id.share_qq).setOnClickListener(this);

        titleView = (TextView) findViewById(R.id.title);
        inviteCodeView = (TextView) findViewById(R.id.invite_code);
        descView = (WebView) findViewById(R.id.invite_desc);
        shareBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected final void loadData() {
        super.loadData();
        shareLoader.load();
    }

    @Override
    public final void onSuccess(String rsp, JSONObject data, AjaxStatus status) throws JSONException {
        super.onSuccess(rsp, data, status);
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
        titleView.setText(shareLoader.inviteInfo.title);
        // The description is HTML and is rendered with an empty base URL and UTF-8 encoding.
        descView.loadDataWithBaseURL("", shareLoader.inviteInfo.description, "text/html", "utf-8", null);

        loadShareImage(shareLoader.inviteInfo.share);

        // Called last, so the invite code it shows comes from the data just loaded.
        refreshLoginState();
    }

    @Override
    public final void onError(String msg) {
        super.onError(msg);
        loadingView.showNetworkError();
    }

    /**
     * Chooses between the logged-in layout, which shows the invite code plus the "mine" link and
     * its divider line, and the logged-out prompt, which hides them. It is called only from
     * onSuccess, so a login made while this screen is open shows up only after the next load.
     */
    private void refreshLoginState() {
        UserSession.getInstance();
        if (UserSession.isLoggedIn()) {
            loginView.setVisibility(View.VISIBLE);
            noLoginView.setVisibility(View.GONE);
            inviteCodeView.setText(shareLoader.inviteInfo.inviteCode);
            mineView.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            loginView.setVisibility(View.GONE);
            noLoginView.setVisibility(View.VISIBLE);
            mineView.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    private void showProcessing() {
        ToastUtils.showToast(this, "正在处理");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void finish() {
        super.finish();
        // Every finish, including the one after a successful QQ share, runs the slide-up exit
        // animation.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_up_out);
    }

    @Override
    public void onClick(View v) {
        // The share buttons require a logged-in session and otherwise open the login screen. The
        // three link rows open their URL only when the server supplied a non-empty one.
        switch (v.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.share_wx:
                if (UserSession.isLoggedIn()) {
                    shareToWechat(false);
                    break;
                }else{
                    ActivityUtils.startLoginActivity(this);
                }
                break;
            case R.id.share_timeline:
                if (UserSession.isLoggedIn()) {
                    shareToWechat(true);
                    break;
                }else{
                    ActivityUtils.startLoginActivity(this);
                }
                break;
            case R.id.share_qq:
                if (UserSession.isLoggedIn()) {
                    shareToQq();
                    break;
                }else{
                    ActivityUtils.startLoginActivity(this);
                }
                break;
            case R.id.invite_detail:
                if (!TextUtils.isEmpty(shareLoader.inviteInfo.detailUrl)) {
                    ShoppingWebActivity.start(this, shareLoader.inviteInfo.detailUrl);
                }
                break;
            case R.id.invite_top:
                if (!TextUtils.isEmpty(shareLoader.inviteInfo.topUrl)) {
                    ShoppingWebActivity.start(this, shareLoader.inviteInfo.topUrl);
                }
                break;
            case R.id.invite_mine:
                if (!TextUtils.isEmpty(shareLoader.inviteInfo.mineUrl)) {
                    ShoppingWebActivity.start(this, shareLoader.inviteInfo.mineUrl);
                }
                break;
            case R.id.invite_no_login:
                ActivityUtils.startLoginActivity(this);
                break;
            // Retry from the loading view hides the content, shows the spinner and reloads;
            // onSuccess or onError then updates the views again.
            case R.id.retry:
                contentView.setVisibility(View.GONE);
                loadingView.showLoading();
                shareLoader.load();
                break;
        }
    }

    /**
     * Both branches send the same title, summary and bitmap. They differ only in the ch_from value
     * (wechat_friend or wechat_timeline) and in the timeline flag passed to ShareHelper. The
     * activity_src value goes along in the extra params map.
     */
    private void shareToWechat(boolean isFriendCircle) {
        SHARE share = shareLoader.inviteInfo.share;
        if (!isFriendCircle) {
            String url = appendChannel(share.url, "wechat_friend");
            Map<String, String> params = new HashMap<String, String>();
            params.put("activity_src", share.activitySrc);
            ShareHelper.getInstance(this).shareToWechat(shareBitmap, url, share.title, share.summary, false, params);
            showProcessing();
        } else {
            String url = appendChannel(share.url, "wechat_timeline");
            Map<String, String> params = new HashMap<>();
            params.put("activity_src", share.activitySrc);
            ShareHelper.getInstance(this).shareToWechat(shareBitmap, url, share.title, share.summary, true, params);
            showProcessing();

        }
    }

    /**
     * QQ sharing passes the image URL rather than the bitmap and uses the app name from
     * ToastUtils. It reports the result to a ShareListener that carries activitySrc.
     */
    private void shareToQq() {
        SHARE share = shareLoader.inviteInfo.share;
        String url = appendChannel(share.url, "qq");
        shareManager.shareToQQ(this, share.title, share.summary, url, share.imageUrl, ToastUtils.getAppName(this), new ShareListener(share.activitySrc));
        showProcessing();
    }

    /**
     * Downloads the share image in the background. A null result, a failure or a cancellation
     * leaves the current shareBitmap in place, and an empty imageUrl skips the download.
     */
    private void loadShareImage(SHARE share) {
        if (!TextUtils.isEmpty(share.imageUrl)) {
            ImageLoader.getInstance().loadImage(share.imageUrl, new ImageLoadingListener() {
                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null) {
                        shareBitmap = loadedImage;
                    }
                }

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                }
            });
        }
    }

    /**
     * Adds ch_from=channel to the URL's query string. For a URL whose query is id=5 and the
     * channel qq, the result's query is id=5&ch_from=qq. An empty or null url yields an empty
     * string rather than a bare parameter.
     */
    private static String appendChannel(String url, String channel) {
        String finalUrl = "";
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            finalUrl = uri.buildUpon().appendQueryParameter("ch_from", channel).build().toString();
        }
        return finalUrl;
    }

    /**
     * Receives the QQ share outcome. Each case shows a toast, and in debug builds the toast
     * carries the raw response or error message.
     */
    final class ShareListener implements IUiListener {
        private InviteShareActivity activity = InviteShareActivity.this;
        private String activitySrc;
        private boolean pending;

        public ShareListener(String activitySrc) {
            this.activitySrc = activitySrc;
        }

        @Override
        public void onCancel() {
            ToastUtils.showToast(activity, "取消分享");
        }

        @Override
        public void onComplete(Object response) {
            if (AppConfig.DEBUG)
                ToastUtils.showToast(activity, "onComplete: " + response.toString());
            else
                ToastUtils.showToast(activity, "分享成功");
            if (!TextUtils.isEmpty(activitySrc)) {
                // The event is posted only when the server gave an activitySrc, so a share without
                // one posts nothing.
                EventBus.getDefault().post(new BusEvent(4, 4, activitySrc));
            }
            // A successful share closes the invite screen.
            activity.finish();
        }

        @Override
        public void onError(UiError e) {
            if (AppConfig.DEBUG)
                ToastUtils.showToast(activity, "onError: " + e.errorMessage);
            else ToastUtils.showToast(activity, "分享失败：" + e.errorMessage);
        }
    }
}
