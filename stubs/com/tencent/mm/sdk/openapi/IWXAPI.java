// Stand-in for the WeChat SDK's IWXAPI: the app's handle on WeChat (see WXAPIFactory for what it answers here).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat; 0 when it is not installed. */
    int getWXAppSupportAPI();

    /** Sends a request; the answer comes back to the app's entry activity. */
    boolean sendReq(BaseReq req);

    /** Hands an answer found in the intent to the handler; false when the intent holds none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
