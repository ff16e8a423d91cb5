// Stand-in for the Weibo share helper library's WeiboShareHelper: reads a Weibo share outcome from the intent that brings it back.
package com.social.weibo.share.api;

import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

/**
 * Weibo returns the outcome of a share to the app's callback activity as intent extras; this
 * reads them and hands them to the handler. An intent without them is no Weibo answer.
 */
public class WeiboShareHelper {

    /** Extra: the outcome code (0 ok, 1 cancelled, 2 failed). */
    public static final String EXTRA_ERR_CODE = "_weibo_resp_errcode";
    /** Extra: the failure text. */
    public static final String EXTRA_ERR_MSG = "_weibo_resp_errstr";
    /** Extra: the transaction of the share. */
    public static final String EXTRA_TRANSACTION = "_weibo_transaction";

    private static WeiboShareHelper sInstance;

    private WeiboShareHelper() {
    }

    public static synchronized WeiboShareHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeiboShareHelper();
        }
        return sInstance;
    }

    /** Returns false when the intent carries no Weibo answer. */
    public boolean handleResponse(Intent intent, IWeiboHandler.Response handler) {
        if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
            return false;
        }
        BaseResponse response = new BaseResponse();
        response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 1);
        response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
        response.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResponse(response);
        return true;
    }
}
