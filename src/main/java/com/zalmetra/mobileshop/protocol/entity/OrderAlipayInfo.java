package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * The pay centre's answer for Alipay: the signed order string handed to the Alipay SDK.
 */
public class OrderAlipayInfo extends PAYMENT {
    public String orderInfo;

    public OrderAlipayInfo() {}

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        super.fromJson(json);
        orderInfo = json.optString("order_info");
    }
}
