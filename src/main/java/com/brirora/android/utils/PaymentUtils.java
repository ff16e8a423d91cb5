/*
 * Starts a payment for a JSON charge and reports the outcome to a PaymentFinishListener.
 * postPaymentRequest first inspects the charge to set per-request channel flags. For an
 * alipay_forex credential it runs the Alipay SDK PayTask on a worker thread. Otherwise it hands
 * the charge to an in-app entry activity with startActivityForResult. The host activity must
 * forward onActivityResult to parseActivityResult, while SDK results come back through mHandler.
 * Both paths call the listener with the payment id saved at request time, and a new request
 * overwrites the listener, id and flags of the previous one.
 */
package com.brirora.android.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.brirora.android.R;
import com.brirora.android.datasource.Notification;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentUtils {
    /**
     * Receives the outcome of a request; onFailure gets statusCode 1 only when the SDK returns
     * status 8000, and 0 in every other failure case.
     */
    public interface PaymentFinishListener {
        void onSuccess(String paymentId);
        void onFailure(int statusCode, String message);
    }

    private final String LOG_TAG = PaymentUtils.class.getName();

    /**
     * Request code passed to startActivityForResult; parseActivityResult compares against the
     * literal 1, so the two must stay equal.
     */
    private final int REQUEST_CODE_PAYMENT = 1;

    private Activity mActivity;

    private PaymentFinishListener mListener;
    private String mPaymentId;
    /**
     * Set by calcPayChannel for upmp or upacp charges; together with mIsWX it makes an "invalid"
     * result show the install dialog instead of calling onFailure.
     */
    private boolean mIsUnionPay;
    private boolean mIsWX;

    /**
     * Message.what value that tags SDK results posted to mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    private boolean mIsAlipayForex;
    /**
     * Order string taken from credential.alipay_forex.orderInfo, or "" when that key is absent; it
     * is only used while mIsAlipayForex is true.
     */
    private String mOrderInfo;

    public PaymentUtils(Activity activity) {
        mActivity = activity;
    }

    /**
     * Stores the listener and id before dispatch, so whichever asynchronous path answers can
     * report back with them.
     */
    public void postPaymentRequest(String charge, String paymentId, PaymentFinishListener listener) {
        mListener = listener;
        mPaymentId = paymentId;

        // Must run first: it resets and sets the flags and mOrderInfo that choose the path below
        // and shape error handling later.
        calcPayChannel(charge);
        if (mIsAlipayForex) {
            postAlipayRequest(mOrderInfo);
        } else {
            postPingppRequest(charge);
        }
    }

    /**
     * Launches the activity <package>.wxapi.WXPayEntryActivity inside this app with the raw charge
     * under the extra key shown; the answer arrives later in parseActivityResult. Calling this
     * public method directly skips calcPayChannel, so the flags from the previous request stay in
     * effect.
     */
    public void postPingppRequest(String charge) {
        Intent intent = new Intent();
        String packageName = mActivity.getPackageName();
        ComponentName componentName = new ComponentName(packageName, packageName + ".wxapi.WXPayEntryActivity");
        intent.setComponent(componentName);
        intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", charge);
        mActivity.startActivityForResult(intent, REQUEST_CODE_PAYMENT);
    }

    /**
     * Ignores other request codes. On RESULT_OK a pay_result of "success" calls onSuccess. An
     * "invalid" result on a upmp, upacp or wx charge shows the install dialog and reports nothing
     * to the listener. Any other result, or a non-OK result code, calls onFailure(0, ...) with the
     * localized failed text, plus the plugin-invalid text for "invalid" on other channels.
     */
    public void parseActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            // The "hide" notification is sent for every result with this request code, before the
            // outcome is checked.
            Notification.sendNotification(mActivity, "hide");

            String resultString = mActivity.getString(R.string.pingpp_pay_failed);
            if (resultCode == Activity.RESULT_OK) {
                String result = getExtraString(data, "pay_result");
                if ("success".equals(result)) {
                    if (mListener != null) {
                        mListener.onSuccess(mPaymentId);
                    }
                } else {
                    Log.i(LOG_TAG, "Pay Result : " + getErrorMessage(result, getExtraString(data, "error_msg"), getExtraString(data, "extra_msg"), ""));
                    if ("invalid".equals(result)) {
                        if (mIsUnionPay || mIsWX) {
                            showInstallDialog();
                            return;
                        }
                        resultString += mActivity.getString(R.string.pingpp_pay_plugin_invalid);
                    }
                    if (mListener != null) {
                        mListener.onFailure(0, resultString);
                    }
                }
            } else {
                // RESULT_CANCELED is logged as Canceled and any other code as Error, but the
                // listener gets the same generic failure text in both cases.
                Log.e(LOG_TAG, getErrorMessage(resultCode == Activity.RESULT_CANCELED ? "Canceled" : "Error", getExtraString(data, "error_msg"), getExtraString(data, "extra_msg"), ""));
                if (mListener != null) {
                    mListener.onFailure(0, resultString);
                }
            }
        }
    }

    /**
     * Joins four parts with "/", and null parts appear as the text null; for example ("Error",
     * null, "a", "") gives "Error/null/a/".
     */
    private String getErrorMessage(String msg1, String msg2, String msg3, String msg4) {
        return msg1 + "/" + msg2 + "/" + msg3 + "/" + msg4;
    }

    /**
     * Returns "" for a null intent; an intent without the key yields null from getStringExtra.
     */
    private String getExtraString(Intent intent, String key) {
        return intent == null ? "" : intent.getStringExtra(key);
    }

    /**
     * Does nothing while the activity is finishing. The message and the page to open depend on
     * mIsWX; any other caller is treated as a upmp or upacp charge. The negative button opens the
     * download page through ACTION_VIEW, and the positive button only dismisses the dialog.
     */
    private void showInstallDialog() {
        if (mActivity.isFinishing()) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(mActivity.getString(R.string.union_pay_hint));
        builder.setMessage(mActivity.getString(mIsWX ? R.string.wechat_pay_install : R.string.union_pay_install));

        builder.setNegativeButton(mActivity.getString(R.string.union_pay_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(mIsWX
                                ? "http://weixin.qq.com/d"
                                : "http://mobile.unionpay.com/getclient?platform=android&type=securepayplugin"));
                        mActivity.startActivity(i);
                        dialog.dismiss();
                    }
                });

        builder.setPositiveButton(mActivity.getString(R.string.union_pay_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Resets all three flags first, so values from an earlier charge never carry over. Only a
     * charge that has a credential object is examined, and the top-level channel string filters
     * which credential entries count. A missing channel field throws and is caught, which leaves
     * every flag false.
     */
    private void calcPayChannel(String charge) {
        mIsAlipayForex = false;
        mIsUnionPay = false;
        mIsWX = false;

        try {
            JSONObject chargeJson = new JSONObject(charge);
            if (chargeJson.has("credential")) {
                JSONObject credential = chargeJson.getJSONObject("credential");
                String channel = chargeJson.getString("channel");
                mIsUnionPay = isChannel(credential, "upmp", channel) || isChannel(credential, "upacp", channel);
                mIsWX = isChannel(credential, "wx", channel);

                if (isChannel(credential, "alipay_forex", channel)) {
                    // optString falls back to "" when orderInfo is missing. getJSONObject still
                    // throws if alipay_forex is not an object, and because the flag is set only
                    // after this line, the catch leaves mIsAlipayForex false.
                    mOrderInfo = credential.getJSONObject("alipay_forex").optString("orderInfo", "");
                    mIsAlipayForex = true;
                }
            }
        } catch (JSONException e) {
            // an unparseable charge keeps the channel flags set so far
        }
    }

    /**
     * True when channel equals channelCompare and the credential holds that key with a value whose
     * string form is neither "[]" nor "{}". For example, channel "wx" with credential {"wx":{}}
     * returns false.
     */
    private boolean isChannel(JSONObject credential, String channelCompare, String channel) throws JSONException {
        return (channel == null || channel.equals(channelCompare)) && credential.has(channelCompare) && !credential.getString(channelCompare).equals("[]") && !credential.getString(channelCompare).equals("{}");
    }

    /**
     * Splits the SDK result on ";" and keeps the braced value of each item that starts with
     * resultStatus, result or memo. An empty or null result gives an empty map, so resultStatus is
     * then null and the handler reports failure.
     */
    private Map<String, String> parseResult(String result) {
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(result)) {

            String[] items = result.split(";");
            for (String temp : items) {
                if (temp.startsWith("resultStatus")) {
                    map.put("resultStatus", getValue(temp, "resultStatus"));
                }
                if (temp.startsWith("result")) {
                    map.put("result", getValue(temp, "result"));
                }
                if (temp.startsWith("memo")) {
                    map.put("memo", getValue(temp, "memo"));
                }
            }
        }
        return map;
    }

    /**
     * Returns the text between the first "key={" and the last "}" of the item; for example,
     * content "memo={ok}" with key "memo" gives "ok".
     */
    private String getValue(String content, String key) {
        String prefix = key + "={";
        return content.substring(content.indexOf(prefix) + prefix.length(),
                content.lastIndexOf("}"));
    }

    /**
     * PayTask.pay returns its result string synchronously, so it runs on a fresh thread. The
     * string is then handed to mHandler instead of being passed to the listener from the worker
     * thread.
     */
    public void postAlipayRequest(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(mActivity);
                String result = alipay.pay(payInfo, true);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    Map<String, String> result = parseResult((String) msg.obj);
                    String resultStatus = result.get("resultStatus");

                    if (mListener != null) {
                        // Status 9000 counts as success. Status 8000 calls onFailure with code 1,
                        // and any other status, including a missing one, calls onFailure with code
                        // 0.
                        if (TextUtils.equals(resultStatus, "9000")) {
                            mListener.onSuccess(mPaymentId);
                        } else {
                            Log.e(LOG_TAG, getErrorMessage("Error", resultStatus, result.get("result"), result.get("resultStatus")));

                            if (TextUtils.equals(resultStatus, "8000")) {
                                mListener.onFailure(1, "支付结果确认中");
                            } else {
                                mListener.onFailure(0, "支付失败");
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        };
    };
}
