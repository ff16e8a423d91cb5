package com.zalmetra.framework.pay;

import com.zalmetra.mobileshop.protocol.entity.PAYMENT;

import java.util.ArrayList;

/**
 * The order a payment is for: what the result screen shows, and offers again after a failure.
 */
public class PayOrderInfo {

	public final String orderId;
	/** the amount to pay, as the server formats it */
	public final String money;
	/** the payment methods of the order */
	public final ArrayList<PAYMENT> payments;

	public PayOrderInfo(String orderId, String money, ArrayList<PAYMENT> payments) {
		this.orderId = orderId;
		this.money = money;
		this.payments = payments;
	}
}
