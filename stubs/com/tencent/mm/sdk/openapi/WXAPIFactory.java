// Stand-in for the WeChat SDK's WXAPIFactory: makes a local IWXAPI that finds WeChat not installed and answers every request "user cancelled".
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

/**
 * There is no WeChat here. {@link IWXAPI#sendReq} keeps the request and answers it the way
 * WeChat does, by starting the app's {@code <package>.wxapi.WXEntryActivity} (payments:
 * {@code WXPayEntryActivity}) with the answer in its extras: errCode -2 (user cancelled), unless
 * a test has set another answer with {@link #setNextResp}.
 */
public final class WXAPIFactory {

    private static boolean sAppInstalled;
    private static BaseResp sNextResp;
    private static BaseReq sLastReq;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }

    /** For tests: whether WeChat counts as installed (false until a test sets it). */
    public static synchronized void setWXAppInstalled(boolean installed) {
        sAppInstalled = installed;
    }

    /** For tests: the answer to the next request sent; it is used once. */
    public static synchronized void setNextResp(BaseResp resp) {
        sNextResp = resp;
    }

    /** For tests: the last request sent, or null. */
    public static synchronized BaseReq getLastReq() {
        return sLastReq;
    }

    private static synchronized boolean isAppInstalled() {
        return sAppInstalled;
    }

    /**
     * Keeps the request and gives its answer: the test's one, or "user cancelled". As WeChat does,
     * the answer carries the request's transaction and sign-in state.
     */
    private static synchronized BaseResp answer(BaseReq req) {
        sLastReq = req;
        BaseResp resp = sNextResp;
        sNextResp = null;
        if (resp == null) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp authResp = new SendAuth.Resp();
                authResp.state = ((SendAuth.Req) req).state;
                resp = authResp;
            } else if (req instanceof PayReq) {
                PayResp payResp = new PayResp();
                payResp.prepayId = ((PayReq) req).prepayId;
                payResp.extData = ((PayReq) req).extData;
                resp = payResp;
            } else {
                resp = new SendMessageToWX.Resp();
            }
            resp.errCode = -2;
            resp.errStr = "用户取消";
        }
        if (resp.transaction == null) {
            resp.transaction = req.transaction;
        }
        if (resp instanceof SendAuth.Resp && ((SendAuth.Resp) resp).state == null && req instanceof SendAuth.Req) {
            ((SendAuth.Resp) resp).state = ((SendAuth.Req) req).state;
        }
        return resp;
    }

    private static final class LocalWXAPI implements IWXAPI {

        private final Context mContext;
        private String mAppId;

        LocalWXAPI(Context context, String appId) {
            mContext = context;
            mAppId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            mAppId = appId;
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            return isAppInstalled();
        }

        @Override
        public int getWXAppSupportAPI() {
            // the level from which WeChat shares to Moments
            return isAppInstalled() ? 0x21020001 : 0;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req == null) {
                return false;
            }
            BaseResp resp = answer(req);
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            String entry = req instanceof PayReq ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
            Intent intent = new Intent();
            intent.setClassName(mContext, mContext.getPackageName() + entry);
            intent.putExtras(extras);
            if (!(mContext instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                mContext.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || intent.getExtras() == null) {
                return false;
            }
            BaseResp resp;
            switch (intent.getIntExtra("_wxapi_command_type", 0)) {
                case 1:
                    resp = new SendAuth.Resp();
                    break;
                case 2:
                    resp = new SendMessageToWX.Resp();
                    break;
                case 5:
                    resp = new PayResp();
                    break;
                default:
                    return false;
            }
            resp.fromBundle(intent.getExtras());
            handler.onResp(resp);
            return true;
        }
    }
}
