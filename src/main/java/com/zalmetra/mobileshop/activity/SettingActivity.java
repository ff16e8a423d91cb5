/*
 * A settings screen in which each row's click either opens another screen, checks for an app
 * update, clears the cache or asks for confirmation to log out. onCreate shows the app's version
 * name, and it hides the password/push rows and the logout button when no user is logged in. In
 * debug builds only, quick taps on the logo reveal a development entry and open
 * DevelopSettingActivity. The tap state is shared by lastTapHitJustDropped, lastTapTime and
 * tapCount.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.shared.bus.event.BusEvent;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.activity.DevelopSettingActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ZalmetraApp;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.LogUtil;
import com.zalmetra.mobileshop.util.ToastUtils;

import de.greenrobot.event.EventBus;

public class SettingActivity extends BaseActivity implements View.OnClickListener,
        RequestListener {
    /**
     * True when the next logo tap begins a new run of taps.
     */
    private boolean lastTapHitJustDropped = true;
    private long lastTapTime;
    // Five quick taps on the logo open the developer settings
    private View.OnClickListener logoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The first tap of a run counts as 1 and clears the flag, and each later tap under 500
            // ms after the previous counted one adds 1. A slower tap resets the count to 0 without
            // counting itself, so the tap after it starts a new run. For example, taps at 0, 300,
            // 600, 900 and 1200 ms reach 5 on the last one.
            if (lastTapHitJustDropped) {
                tapCount++;
                lastTapTime = System.currentTimeMillis();
                lastTapHitJustDropped = false;
            } else if (System.currentTimeMillis() - lastTapTime < 500) {
                tapCount++;
                lastTapTime = System.currentTimeMillis();
            } else {
                lastTapHitJustDropped = true;
                tapCount = 0;
            }
            // Taps after the fifth keep counting, so each further quick tap opens the developer
            // settings again.
            if (tapCount >= 5) {
                developmentView.setVisibility(View.VISIBLE);
                startActivity(new Intent(SettingActivity.this, DevelopSettingActivity.class));
            }
        }
    };
    private View developmentView;
    private int tapCount = 0;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);
        ((ImageView) findViewById(R.id.back)).setOnClickListener(this);
        findViewById(R.id.setting_update_check).setOnClickListener(this);
        findViewById(R.id.setting_website).setOnClickListener(this);
        findViewById(R.id.setting_agreement).setOnClickListener(this);
        findViewById(R.id.setting_change_password).setOnClickListener(this);
        findViewById(R.id.setting_change_push).setOnClickListener(this);
        findViewById(R.id.setting_help).setOnClickListener(this);
        findViewById(R.id.setting_clear_cache).setOnClickListener(this);
        TextView tv_version = (TextView) findViewById(R.id.version);
        try {
            // If the version name cannot be read, the error is logged and the version text is
            // hidden.
            tv_version.setText("V" + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            LogUtil.error("setting", e);
            tv_version.setVisibility(View.GONE);
        }
        Button btnLogout = (Button) findViewById(R.id.setting_exitLogin);
        btnLogout.setOnClickListener(this);
        findViewById(R.id.setting_feedback).setOnClickListener(this);
        // Logged-out users see neither the password/push rows nor the logout button.
        if (!UserSession.getInstance().isLoggedIn()) {
            findViewById(R.id.setting_password_push_layout).setVisibility(View.GONE);
            btnLogout.setVisibility(View.GONE);
        } else {
            findViewById(R.id.setting_password_push_layout).setVisibility(View.VISIBLE);
            btnLogout.setVisibility(View.VISIBLE);
        }
        // The logo listener and the development entry are wired only in debug builds.
        // developmentView stays null otherwise, and only that logo listener uses it.
        if (AppConfig.DEBUG) {
            findViewById(R.id.logo).setOnClickListener(this.logoClickListener);
            this.developmentView = findViewById(R.id.setting_development);
            this.developmentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    startActivity(new Intent(SettingActivity.this, DevelopSettingActivity.class));
                }
            });
        }
    }

    protected void onDestroy() {
        super.onDestroy();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.setting_update_check:
                try {
                    // Automatic popups are off so that the listener decides. Status 0 shows the
                    // update dialog, 1, 2 and 3 show the no_update, no_wifi and timeout toasts,
                    // and any other status does nothing.
                    UmengUpdateAgent.setUpdateAutoPopup(false);
                    final SettingActivity activity = this;
                    UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
                        @Override // com.umeng.update.UmengUpdateListener
                        public final void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                            switch (updateStatus) {
                                case 0:
                                    UmengUpdateAgent.showUpdateDialog(activity, updateInfo);
                                    break;
                                case 1:
                                    ToastUtils.showToast(activity, R.string.no_update, Toast.LENGTH_SHORT);
                                    break;
                                case 2:
                                    ToastUtils.showToast(activity, R.string.no_wifi, Toast.LENGTH_SHORT);
                                    break;
                                case 3:
                                    ToastUtils.showToast(activity, R.string.timeout, Toast.LENGTH_SHORT);
                                    break;
                            }
                        }
                    });
                    // The check runs only over Wi-Fi. Any Throwable thrown while setting up or
                    // starting it is caught and shown as a text toast.
                    UmengUpdateAgent.setUpdateOnlyWifi(true);
                    UmengUpdateAgent.update(this);
                    return;
                } catch (Throwable e) {
                    e.printStackTrace();
                    ToastUtils.showToastText(this, "升级失败，请去应用市场更新");
                    return;
                }
            case R.id.setting_website:
                ShoppingWebActivity.start(this, "http://www.shop.example");
                return;
            case R.id.setting_agreement:
                ShoppingWebActivity.start(this, AppConfig.getAgreementUrl());
                return;
            case R.id.setting_help:
                HelpActivity.start(this);
                return;
            case R.id.setting_feedback:
                startActivity(new Intent(this, FeedbackActivity.class));
                return;
            case R.id.setting_clear_cache:
                // Clears the cache through ZalmetraApp, then confirms with a toast.
                ZalmetraApp.clearCache();
                ToastUtils.showToast(this, R.string.setting_clear_tips, Toast.LENGTH_SHORT);
                return;
            case R.id.setting_change_password:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                return;
            case R.id.setting_change_push:
                PushSettingActivity.start(this);
                return;
            case R.id.setting_exitLogin:
                Resources res = getBaseContext().getResources();
                final SettingActivity activity2 = this;
                // Logout happens only after the user confirms in the dialog, and cancelling does
                // nothing.
                DialogUtils.showDialog(this, res.getString(R.string.exit),
                        res.getString(R.string.account_ensure_exit), null, null,
                        new DialogUtils.OkCancelListener() {
                            @Override
                            public final void onCancel() {
                            }

                            @Override
                            public final void onOk() {
                                // The session is logged out before a type 10 BusEvent is posted on
                                // the default EventBus, so subscribers run after logout; then the
                                // screen closes.
                                UserSession.getInstance().logout();
                                EventBus.getDefault().post(new BusEvent(10));
                                activity2.finish();
                            }
                        }
                );
                return;
            default:
        }
    }
}
