/*
 * Reads the pay centre's WeChat answer. super.fromJson fills the shared payment fields, then seven
 * strings are copied from lowercase keys such as "prepayid" and "noncestr".
 */
package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * The pay centre's answer for WeChat pay: the prepaid order handed to WeChat.
 */
public class ORDER_PAY_WX extends PAYMENT {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;

    public ORDER_PAY_WX() {}

    @Override
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        super.fromJson(json);
        appId = json.optString("appid");
        partnerId = json.optString("partnerid");
        prepayId = json.optString("prepayid");
        nonceStr = json.optString("noncestr");
        timeStamp = json.optString("timestamp");
        // "package" is a Java keyword, so the field is named packageValue.
        packageValue = json.optString("package");
        sign = json.optString("sign");
    }
}
