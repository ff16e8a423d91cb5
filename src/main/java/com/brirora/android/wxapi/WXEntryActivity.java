/*
 * Receives WeChat SDK callbacks: onCreate and onNewIntent pass the incoming intent to
 * IWXAPI.handleIntent, which calls onReq or onResp. onResp branches on response type: auth
 * responses whose state matches the Application's check state either post the code on EventBus
 * (when a transaction is set) or exchange it for an access token over HTTP and send the body as a
 * "wechat_auth" notification. Message responses show a result message; pay responses are only
 * logged. The static sendAuthRequest methods set the transaction and state that onResp checks, and
 * each onResp path ends with finish(), the token exchange only once its request returns.
 */
package com.brirora.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.datasource.Notification;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.MessageCenter;
import com.shared.bus.event.BusEvent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

    /**
     * Created in onCreate, which the activity lifecycle runs before any onNewIntent that uses it.
     */
    private IWXAPI api;
    private final String LOG_TAG = WXEntryActivity.class.getName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the latest intent rather than the one that started the
        // activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests are only logged; the activity stays open.
        Log.i(LOG_TAG, String.format("onReq : %s, %s", req.getType(), req.transaction));
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.i(LOG_TAG, String.format("onResp :  %s, %s, %d, %s",resp.getType(),resp.transaction,resp.errCode,resp.errStr));

        /**
         * 使用微信登录或发送消息时，处理登录或信息发送后的回调。
         */

        int errCode = resp.errCode;

        // 1: auth, 2: send message, 5: pay
        if (resp.getType() == 1 && resp instanceof SendAuth.Resp) {
            SendAuth.Resp authResp = (SendAuth.Resp) resp;
            // Defaults to the failure message; only a cancel (-2) changes it, and a matching
            // success returns before it is shown.
            int msgResId = R.string.send_wechat_auth_failed;
            int msgType = 0;

            if (errCode == 0) {
                // a native screen's request names that screen in its transaction: it takes the code
                if (!TextUtils.isEmpty(resp.transaction) && !TextUtils.isEmpty(authResp.code)
                        && authResp.state != null
                        && authResp.state.equals(((Application) getApplication()).getAuthCheckState())) {
                    // Because this branch needs a non-empty transaction, the token exchange below
                    // runs only for responses with an empty transaction. parseInt throws on a
                    // non-numeric transaction.
                    EventBus.getDefault().post(new BusEvent(5, Integer.parseInt(resp.transaction), authResp.code));
                    finish();
                    return;
                }
                if (authResp.state != null
                        && authResp.state.equals(((Application) getApplication()).getAuthCheckState())
                        && !TextUtils.isEmpty(authResp.code)) {
                    calcWechatAccessToken(authResp.code);
                    // Returns without finishing; the token request's callbacks finish the
                    // activity.
                    return;
                }

            } else if (errCode == -2) {
                msgResId = R.string.send_wechat_auth_cancel;
                msgType = 0;
            }

            // Reached on cancel, on other error codes, and on success whose state or code did not
            // pass the checks.
            MessageCenter.showMessage(msgType, msgResId);
        } else if (resp.getType() == 2 && resp instanceof SendMessageToWX.Resp) {

            int msgResId = R.string.send_wechat_message_failed;
            int msgType = 0;

            if (errCode == 0) {
                msgResId = R.string.send_wechat_message_ok;
                msgType = 2;
            } else if (errCode == -2) {
                msgResId = R.string.send_wechat_message_cancel;
                msgType = 0;
            }

            MessageCenter.showMessage(msgType, msgResId);
        } else if (resp.getType() == 5 && resp instanceof PayResp) {
            PayResp payResp = (PayResp) resp;
            // Pay results are logged only, then fall through to the common hide notification and
            // finish.
            Log.i(LOG_TAG, String.format("onResp :  %s, %s, %s", payResp.prepayId, payResp.returnKey, payResp.extData));
        }

        // Every response ends here except the two early returns in the auth branch.
        Notification.sendNotification(this, "hide");
        finish();
    }

    private void calcWechatAccessToken(String code) {
        // Exchanges the auth code at the WeChat OAuth access_token endpoint, bypassing the cache.
        APIClient.getNoCache("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code=" + code +"&grant_type=authorization_code", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                HashMap<String, String> authInfo = new HashMap<>();
                // The raw response body is forwarded under token_string without parsing.
                authInfo.put("token_string", response);
                Notification.sendNotification(WXEntryActivity.this, "wechat_auth", authInfo);
                WXEntryActivity.this.finish();
            }

            @Override
            public void onFailure(Throwable error, String content) {
                authFailed();
            }
        });
    }

    /** Signs in with WeChat for the profile completion (transaction 1); the answer comes back to onResp. */
    public static void login(Activity activity) {
        sendAuthRequest(activity, "1");
    }

    /** Asks WeChat for a code to bind to the profile (transaction 2). */
    public static void sendAuthRequest(Activity activity) {
        sendAuthRequest(activity, "2");
    }

    /**
     * Asks WeChat for an auth code (scope snsapi_userinfo) with a new check state; without the
     * WeChat app a message says so and nothing is sent.
     */
    private static void sendAuthRequest(Activity activity, String transaction) {
        // A fresh API object is created and registered for each request rather than reusing the
        // activity's field.
        IWXAPI api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        if (!api.isWXAppInstalled()) {
            MessageCenter.showMessage(0, R.string.wechat_install);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // onResp accepts the returned code only if its state equals getAuthCheckState().
        req.state = ((Application) activity.getApplication()).calcAuthCheckState();
        // WeChat echoes this back in resp.transaction, where onResp parses it as an integer.
        req.transaction = transaction;
        api.sendReq(req);
    }

    private void authFailed() {
        // Failure path of the token exchange: message, hide notification, then finish.
        MessageCenter.showMessage(0, R.string.send_wechat_auth_failed);
        Notification.sendNotification(this, "hide");
        finish();
    }
}
