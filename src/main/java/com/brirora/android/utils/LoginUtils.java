/*
 * Signs the user in through Weibo SSO, WeChat auth, or a phone number with an SMS code, then logs
 * into the Easemob chat service. onNotificationEvent starts a flow and sets mInAuthSso. Each
 * outcome goes through bindResult, which clears the flag and hides the shared progress dialog. On
 * success bindResult stores the server result, starts chat login and sends "authenticated". WeChat
 * results arrive later through bindByWechat, and Weibo results depend on authorizeCallBack being
 * called. Chat login and registration retry each other after a delay, sharing a failure count
 * capped at five, and end in showSupportConversation.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.exceptions.EaseMobException;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.datasource.Notification;
import com.brirora.android.datasource.UserData;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUtils {
    private Activity mActivity;
    private ProgressDialog mProgressDialog;
    private IWXAPI mWechatApi;
    private SsoHandler mSsoHandler;
    private Oauth2AccessToken mAccessToken;
    /**
     * Set when a login flow starts and cleared on each of its outcomes. bindByWechat acts only
     * while it is set.
     */
    private boolean mInAuthSso;
    /**
     * URL to open once chat login finishes. It is null when nothing is pending.
     */
    private String mChatOpenUrl;
    /**
     * Counts failures across chat login and registration. resetChatAuthCount and
     * showSupportConversation set it back to 0.
     */
    private int mChatAuthCount;
    /**
     * True from tryChatLogin until showSupportConversation runs.
     */
    private boolean isChatLogging;
    /**
     * Handler() binds to the looper of the thread that builds this object. Every delayed retry
     * runs there, including those posted from the registration thread.
     */
    private Handler mChatAuthHandler;
    private final int CHAT_AUTH_COUNT_MAX = 5;
    /**
     * Delay in milliseconds before each chat retry.
     */
    private final int CHAR_AUTH_DELAY = 500;

    public LoginUtils(Activity activity, ProgressDialog progressDialog) {
        this.mActivity = activity;
        this.mProgressDialog = progressDialog;
        init();
    }

    private void init() {
        AuthInfo authInfo = new AuthInfo(this.mActivity, "WEIBO_APP_KEY", "http://www.sina.com.cn",
                "all");
        this.mSsoHandler = new SsoHandler(this.mActivity, authInfo);

        mWechatApi = WXAPIFactory.createWXAPI(this.mActivity, "WECHAT_APP_ID", true);
        mWechatApi.registerApp("WECHAT_APP_ID");

        this.mInAuthSso = false;
        this.mChatOpenUrl = null;
        this.mChatAuthCount = 0;
        this.isChatLogging = false;

        mChatAuthHandler = new Handler();
    }

    private class AuthListener implements WeiboAuthListener {
        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid token goes to bindByWeibo, which leaves the flag and the dialog to
            // bindResult. An invalid one ends the flow here, adding the returned code to the
            // message when there is one.
            if (mAccessToken.isSessionValid()) {
                bindByWeibo();
            } else {
                mInAuthSso = false;
                String code = values.getString("code");
                String message = mActivity.getString(R.string.weibo_auth_message_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Log.d("BRIRORA", "error happend. code=" + code + " msg=" + values.getString("message"));
                hideProgressDialog();
                MessageCenter.showMessage("error", message);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d("BRIRORA", "error: " + e.getMessage(), e);
            mInAuthSso = false;
            // Checks whether the Weibo app is installed. Any lookup exception leaves hasWeibo
            // false. The error message appears only when the app is not found.
            boolean hasWeibo = false;
            try {
                ApplicationInfo info = mActivity.getPackageManager().getApplicationInfo("com.sina.weibo", 0);
                if (info != null && "com.sina.weibo".equals(info.packageName)) {
                    hasWeibo = true;
                }
            } catch (Exception e2) {
            }
            hideProgressDialog();
            if (!hasWeibo) {
                MessageCenter.showMessage("error", mActivity.getString(R.string.weibo_auth_message_error));
            }
        }

        @Override
        public void onCancel() {
            mInAuthSso = false;
            hideProgressDialog();
            MessageCenter.showMessage("error", mActivity.getString(R.string.weibo_auth_message_cancel));
        }
    }

    private void bindByWeibo() {
        AuthUtils.signUpSSO("weibo", mAccessToken.getUid(), mAccessToken.getToken(),
                new APIClientResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        MessageCenter.showMessage(2, R.string.weibo_auth_message_ok);
                        // An error of 0 tells bindResult the sign-in succeeded.
                        bindResult(res, 0);
                    }

                    @Override
                    public void onFailure(Throwable error, String res) {
                        Log.e("BRIRORA", "bindByWeibo failed!" + res);
                        bindResult(res, R.string.signup_weibo_failed);
                    }
                });
    }

    public void bindByWechat(String jsonData) {
        // Ignored unless a flow started by onNotificationEvent is still pending.
        if (mInAuthSso) {
            String openid = "", token = "";
            try {
                JSONObject jsonTokenData = new JSONObject(jsonData);
                openid = jsonTokenData.optString("openid", "");
                token = jsonTokenData.optString("access_token", "");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // A JSON error is only printed and leaves both values empty, so malformed data is
            // reported as a failed WeChat auth.
            if (TextUtils.isEmpty(openid) || TextUtils.isEmpty(token)) {
                bindResult("", R.string.send_wechat_auth_failed);
            } else {
                AuthUtils.signUpSSO("wechat", openid, token,
                        new APIClientResponseHandler() {

                            @Override
                            public void onSuccess(int statusCode, String res) {
                                MessageCenter.showMessage(2, R.string.send_wechat_auth_ok);
                                bindResult(res, 0);
                            }

                            @Override
                            public void onFailure(Throwable error, String res) {
                                Log.e("BRIRORA", "bindByWechat failed!" + res);
                                bindResult(res, R.string.send_wechat_auth_failed);
                            }
                        });
            }
        }
    }

    private void bindByPhone(String phoneNumber, String smsCode) {
        AuthUtils.signUpSSO("phone", phoneNumber, smsCode,
                new APIClientResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        bindResult(res, 0);
                    }

                    @Override
                    public void onFailure(Throwable error, String res) {
                        Log.e("BRIRORA", "bindByPhone failed!" + res);
                        bindResult(res, R.string.signup_sso_failed);
                    }
                });
    }

    /**
     * error is a string resource id, and 0 or less means success. For example, bindResult(res, 0)
     * logs in with res, while a positive id marks the login failed and shows that string.
     */
    private void bindResult(String res, int error) {
        mInAuthSso = false;
        hideProgressDialog();
        if (error <= 0) {
            UserData.getInstance().loginWithServerResult(res, mActivity);
            // Resets with no URL, so a chat login started by sign-in opens nothing when it
            // finishes.
            resetChatAuthCount();
            tryChatLogin();
            Notification.sendNotification(mActivity, "authenticated");
        } else {
            UserData.getInstance().loginFailed();
            MessageCenter.showMessage(0, error);
        }
    }

    public void onNotificationEvent(Intent intent) {
        String event = intent.getStringExtra("event");
        if ("wechat_login".equals(event)) {
            // The flag is set before the install check and cleared again if WeChat is missing.
            mInAuthSso = true;
            showProgressDialog(mActivity.getString(R.string.composer_auth_content_message));
            if (!mWechatApi.isWXAppInstalled()) {
                showInstallDialog();
                hideProgressDialog();
                mInAuthSso = false;
            } else {
                final SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = ((Application)mActivity.getApplication()).calcAuthCheckState();
                mWechatApi.sendReq(req);
            }
        } else if ("weibo_login".equals(event)) {
            mInAuthSso = true;
            showProgressDialog(mActivity.getString(R.string.composer_auth_content_message));
            // The result reaches AuthListener only after the host forwards activity results to
            // authorizeCallBack.
            mSsoHandler.authorize(new AuthListener());
        } else if ("phone_login".equals(event)) {
            mInAuthSso = true;
            showProgressDialog(mActivity.getString(R.string.composer_auth_content_message));
            // Missing extras are passed on as null.
            String phoneNumber = intent.getStringExtra("phone_number");
            String smsCode = intent.getStringExtra("sms_code");
            bindByPhone(phoneNumber, smsCode);
        }
    }

    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.wechat_hint));
        builder.setMessage(mActivity.getString(R.string.wechat_install));

        // 设置确定按钮
        builder.setNegativeButton(mActivity.getString(R.string.wechat_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The negative button opens a download page in the browser. The positive button
                // only closes the dialog.
                Intent intentUrl = new Intent(Intent.ACTION_VIEW);
                intentUrl.setData(Uri.parse("http://weixin.qq.com/d"));
                mActivity.startActivity(intentUrl);
                dialog.dismiss();
            }
        });

        // 设置取消按钮
        builder.setPositiveButton(mActivity.getString(R.string.wechat_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();

    }

    public void resetChatAuthCount() {
        resetChatAuthCount(null);
    }

    /**
     * Call this before tryChatLogin so that a successful chat login opens openUrl, or a failure
     * shows a message.
     */
    public void resetChatAuthCount(String openUrl) {
        this.mChatAuthCount = 0;
        this.mChatOpenUrl = openUrl;
    }

    public boolean isChatLogging() {
        return this.isChatLogging;
    }

    /**
     * Each error adds 1 to mChatAuthCount and retries after 500 ms, either here or through
     * tryChatRegister. Once five failures are counted, the next attempt calls
     * showSupportConversation(false). A success ends the loop at any count.
     */
    public void tryChatLogin() {
        this.isChatLogging = true;
        if (this.mChatAuthCount >= CHAT_AUTH_COUNT_MAX) {
            showSupportConversation(false);
        } else {
            Log.i("EMChatManager", String.format("tryChatLogin(%d)", this.mChatAuthCount));

            // Progress is shown only when a URL is waiting. Chat login after sign-in runs with no
            // dialog.
            if (!TextUtils.isEmpty(mChatOpenUrl)) {
                showProgressDialog(mActivity.getString(R.string.chat_login_waiting));
            }

            // The user name is a fixed prefix plus the stored strId, or the prefix alone when
            // strId is absent.
            final String userName = String.format("momo-uuid-%s",
                    UserData.getInstance().getUserInfo().optString("strId", ""));
            EMChatManager.getInstance().login(userName, "CHAT_PASSWORD", new EMCallBack() {

                public void onSuccess() {
                    UserData.getInstance().calcUnreadCount(false);
                    showSupportConversation(true);
                }

                public void onProgress(int progress, String status) {
                }

                public void onError(final int code, String message) {
                    mChatAuthCount++;
                    mChatAuthHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // -1024: already logged in; -1023 / -1005: account must be registered first
                            if (code == -1024) {
                                UserData.getInstance().calcUnreadCount(false);
                                showSupportConversation(true);
                            } else if (code == -1023 ||
                                    code == -1005) {
                                tryChatRegister();
                            } else {
                                tryChatLogin();
                            }
                        }
                    }, CHAR_AUTH_DELAY);
                }
            });
        }
    }

    public void tryChatRegister() {
        // Uses the same cap and counter as tryChatLogin, so the two calling each other still stop
        // after five failures.
        if (this.mChatAuthCount >= CHAT_AUTH_COUNT_MAX) {
            showSupportConversation(false);
        } else {
            Log.i("EMChatManager", String.format("tryChatRegister(%d)", this.mChatAuthCount));
            final String userName = String.format("momo-uuid-%s",
                    UserData.getInstance().getUserInfo().optString("strId", ""));
            // Account creation runs on a new thread. Both outcomes are posted back through
            // mChatAuthHandler after the delay.
            new Thread(new Runnable() {
                public void run() {
                    try {
                        EMChatManager.getInstance().createAccountOnServer(userName,
                                "CHAT_PASSWORD");
                        // A successful registration does not count toward the limit and moves
                        // straight on to login.
                        mChatAuthHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tryChatLogin();
                            }
                        }, CHAR_AUTH_DELAY);
                    } catch (final EaseMobException e) {
                        mChatAuthCount++;
                        mChatAuthHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // -1015: account already exists, so log in instead
                                if (e.getErrorCode() == -1015) {
                                    tryChatLogin();
                                } else {
                                    tryChatRegister();
                                }
                            }
                        }, CHAR_AUTH_DELAY);
                    }
                }
            }).start();
        }
    }

    /**
     * Ends a chat attempt by resetting the count and the logging flag. A pending URL is opened on
     * success, or a failure message is shown instead, and the URL is then cleared so it is used
     * once.
     */
    private void showSupportConversation(boolean authSuccess) {
        hideProgressDialog();
        mChatAuthCount = 0;
        isChatLogging = false;
        if (!TextUtils.isEmpty(mChatOpenUrl)) {
            if (authSuccess) {
                URLRouter.getInstance().open(mChatOpenUrl);
            } else {
                MessageCenter.showMessage(1, mActivity.getString(R.string.chat_login_failed));
            }
            mChatOpenUrl = null;
        }
    }

    /**
     * Passes activity results to the SSO handler, which is how Weibo results reach AuthListener.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        if (this.mSsoHandler != null) {
            this.mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    private void showProgressDialog(final String title) {
        // isShowing is read on the calling thread, while show and dismiss are posted to the UI
        // thread so these helpers can be called from any thread.
        if (mProgressDialog != null && !mProgressDialog.isShowing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.setMessage(title);
                    mProgressDialog.show();
                }
            });
        }
    }

    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressDialog.dismiss();
                    // Clears the message so the next flow sets its own.
                    mProgressDialog.setMessage("");
                }
            });
        }
    }
}
