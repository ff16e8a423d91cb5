/*
 * Holds one order of the user, filled from the server's JSON by fromJson and passed between
 * Android components as a Parcelable. fromJson copies the scalar fields, then builds the goods
 * lines, payment methods and sub-orders through their own fromJson methods. The Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them, with nested objects going
 * through ORDER_GOODS.CREATOR, PAYMENT.CREATOR and SubOrder.CREATOR. A new field must therefore be
 * added to both methods at the same position.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * An order of the user. status is the order type of OrderListActivity's tabs: 0 to pay, 10 to
 * ship, 20 to receive, 30 to review; STATUS_FINISHED and STATUS_CANCELLED are past orders. An
 * order that was shipped in several packages has one SubOrder per package.
 */
public class ORDER implements Parcelable {
    /**
     * Values of status as the server sends them; fromJson keeps any other number unchanged.
     */
    public static final int STATUS_WAIT_PAY = 0;
    public static final int STATUS_WAIT_SHIP = 10;
    public static final int STATUS_WAIT_RECEIPT = 20;
    public static final int STATUS_WAIT_COMMENT = 30;
    public static final int STATUS_FINISHED = 50;
    public static final int STATUS_CANCELLED = 60;

    public String orderId;
    public String orderSn;
    public int status;
    public String statusName;
    public String createTime;
    /**
     * Money amounts stay strings in the server's format; nothing here computes with them.
     */
    public String goodsAmount;
    public String shippingFee;
    public String bonusMoney;
    public String integralMoney;
    public String orderAmount;
    public String consignee;
    public String phone;
    public String address;
    public String idCard;
    public ArrayList<ORDER_GOODS> goodsList = new ArrayList<>();
    public PAYMENT[] payments = new PAYMENT[0];
    public String selectedPaymentId;
    public ArrayList<SubOrder> subOrders = new ArrayList<>();

    public ORDER() {}

    public void fromJson(JSONObject json) {
        // A null json leaves the order unchanged.
        if (json == null) {
            return;
        }
        orderId = json.optString("order_id");
        orderSn = json.optString("order_sn");
        status = json.optInt("status");
        statusName = json.optString("status_name");
        createTime = json.optString("create_time");
        goodsAmount = json.optString("goods_amount");
        shippingFee = json.optString("shipping_fee");
        bonusMoney = json.optString("bonus_money");
        integralMoney = json.optString("integral_money");
        orderAmount = json.optString("order_amount");
        consignee = json.optString("consignee");
        phone = json.optString("phone");
        address = json.optString("address");
        idCard = json.optString("id_card");
        // A fresh list rather than clear(), so a list taken from an earlier fill is not emptied.
        goodsList = new ArrayList<>();
        JSONArray goodsArray = json.optJSONArray("goods_list");
        for (int i = 0; goodsArray != null && i < goodsArray.length(); i++) {
            ORDER_GOODS goods = new ORDER_GOODS();
            goods.fromJson(goodsArray.optJSONObject(i));
            goodsList.add(goods);
        }
        JSONArray payArray = json.optJSONArray("payments");
        // The array is sized to the JSON array, or 0 when the key is missing. With size 0 the loop
        // runs no times and never touches the null payArray.
        payments = new PAYMENT[payArray == null ? 0 : payArray.length()];
        for (int i = 0; i < payments.length; i++) {
            payments[i] = new PAYMENT();
            payments[i].fromJson(payArray.optJSONObject(i));
        }
        selectedPaymentId = json.optString("pay_id");
        subOrders = new ArrayList<>();
        JSONArray subArray = json.optJSONArray("sub_orders");
        for (int i = 0; subArray != null && i < subArray.length(); i++) {
            SubOrder subOrder = new SubOrder();
            subOrder.fromJson(subArray.optJSONObject(i));
            // Set after subOrder.fromJson, so each sub-order carries its parent's id whatever the
            // sub-order JSON holds.
            subOrder.orderId = orderId;
            subOrders.add(subOrder);
        }
    }

    /**
     * Must read in writeToParcel's order; a field read out of turn shifts every later one.
     */
    protected ORDER(Parcel in) {
        orderId = in.readString();
        orderSn = in.readString();
        status = in.readInt();
        statusName = in.readString();
        createTime = in.readString();
        goodsAmount = in.readString();
        shippingFee = in.readString();
        bonusMoney = in.readString();
        integralMoney = in.readString();
        orderAmount = in.readString();
        consignee = in.readString();
        phone = in.readString();
        address = in.readString();
        idCard = in.readString();
        goodsList = in.createTypedArrayList(ORDER_GOODS.CREATOR);
        payments = in.createTypedArray(PAYMENT.CREATOR);
        selectedPaymentId = in.readString();
        subOrders = in.createTypedArrayList(SubOrder.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(orderId);
        dest.writeString(orderSn);
        dest.writeInt(status);
        dest.writeString(statusName);
        dest.writeString(createTime);
        dest.writeString(goodsAmount);
        dest.writeString(shippingFee);
        dest.writeString(bonusMoney);
        dest.writeString(integralMoney);
        dest.writeString(orderAmount);
        dest.writeString(consignee);
        dest.writeString(phone);
        dest.writeString(address);
        dest.writeString(idCard);
        dest.writeTypedList(goodsList);
        // Payments are written as a typed array and come back through PAYMENT.CREATOR as PAYMENT
        // objects.
        dest.writeTypedArray(payments, flags);
        dest.writeString(selectedPaymentId);
        dest.writeTypedList(subOrders);
    }

    /**
     * 0, since no field holds a file descriptor.
     */
    public int describeContents() {
        return 0;
    }

    public static final Creator<ORDER> CREATOR = new Creator<ORDER>() {
        public final ORDER createFromParcel(Parcel in) {
            return new ORDER(in);
        }

        public final ORDER[] newArray(int size) {
            return new ORDER[size];
        }
    };
}
