/*
 * Receives the result of a Weibo share. The intent from onCreate, or from onNewIntent when the
 * activity is reused, goes to WeiboShareHelper, which calls back onResponse on this activity.
 * onResponse shows a toast for success, cancel or failure, then closes the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.social.weibo.share.api.WeiboShareHelper;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.zalmetra.mobileshop.R;

/**
 * @Description 用于微博分享回调处理
 */
public class SinaShareActivity extends Activity implements IWeiboHandler.Response {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    WeiboShareHelper.getInstance(this).handleResponse(getIntent(), this);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);

    WeiboShareHelper.getInstance(this).handleResponse(intent, this);
  }

  @Override
  public void onResponse(BaseResponse baseResp) {
    // Codes 0, 1 and 2 show the success, cancel and failure messages, and failure also shows the
    // SDK's error message. Any other code shows nothing, but the activity still finishes.
    switch (baseResp.errCode) {
      case 0:
          Toast.makeText(this, R.string.sina_share_success, Toast.LENGTH_LONG).show();
        break;
      case 1:
          Toast.makeText(this, R.string.sina_share_cancel, Toast.LENGTH_LONG).show();
        break;
      case 2:
          Toast.makeText(this, getString(R.string.sina_share_fail) + baseResp.errMsg, Toast.LENGTH_LONG).show();
        break;
    }
    finish();
  }
}
