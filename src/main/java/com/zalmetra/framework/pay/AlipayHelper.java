package com.zalmetra.framework.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.zalmetra.mobileshop.activity.PayResultActivity;
import com.zalmetra.mobileshop.protocol.entity.OrderAlipayInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pays an order with Alipay, then opens the payment result screen.
 */
public class AlipayHelper {

	/** resultStatus of a paid order */
	private static final String STATUS_PAID = "9000";
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	/**
	 * Hands the signed order of info to Alipay. PayTask blocks, so it runs on its own thread; the
	 * result screen (success, or failure with the order's payment methods to try again) opens on
	 * the main thread.
	 */
	public static void pay(final Activity activity, final OrderAlipayInfo info, final PayOrderInfo order) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = new PayTask(activity).pay(info.orderInfo, true);
				final String status = getResultStatus(result);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (STATUS_PAID.equals(status)) {
							PayResultActivity.launchSuccess(activity, order.orderId);
						} else {
							PayResultActivity.launchFailure(activity, order.orderId, order.money, order.payments);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * "resultStatus={6001};memo={...};result={...}" gives "6001"; null when absent.
	 */
	static String getResultStatus(String result) {
		if (result == null) {
			return null;
		}
		Matcher matcher = RESULT_STATUS.matcher(result);
		return matcher.find() ? matcher.group(1) : null;
	}
}
