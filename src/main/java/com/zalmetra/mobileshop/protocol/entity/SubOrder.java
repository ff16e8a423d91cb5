/*
 * Extends an order record with its goods lines and invoice details. These are read from goods_list
 * and invoice_info in JSON and carried in a Parcel after the base order fields. fromJson appends
 * to the list that the no-arg constructor creates.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SubOrder extends ORDER {
    public ArrayList<ORDER_GOODS> goodsList;
    public String invoiceId;
    private String invoiceNo;

    public SubOrder() {
        goodsList = new ArrayList<>();
    }

    protected SubOrder(Parcel in) {
        super(in);

        // The goods list, invoice id and invoice number must be read in exactly the order
        // writeToParcel writes them.
        goodsList = in.createTypedArrayList(ORDER_GOODS.CREATOR);
        invoiceId = in.readString();
        invoiceNo = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeTypedList(goodsList);
        dest.writeString(invoiceId);
        dest.writeString(invoiceNo);
    }

    public int describeContents() {
        return 0;
    }

    public final void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        // Each array element becomes one ORDER_GOODS appended to goodsList. An array of three
        // items adds three entries to whatever the list already holds.
        JSONArray goodsListJson = json.optJSONArray("goods_list");
        if (goodsListJson != null) {
            for (int i = 0; i < goodsListJson.length(); ++i) {
                JSONObject orderJson = goodsListJson.optJSONObject(i);
                ORDER_GOODS order = new ORDER_GOODS();
                order.fromJson(orderJson);
                goodsList.add(order);
            }
        }

        JSONObject invoiceInfoJson = json.optJSONObject("invoice_info");
        // Without invoice_info, both invoice fields keep their prior values, which leaves them
        // null on a fresh object.
        if (invoiceInfoJson != null) {
            invoiceId = invoiceInfoJson.optString("invoice_id");
            invoiceNo = invoiceInfoJson.optString("invoice_no");
        }
    }

    private boolean hasInvoice() {
        // An invoice counts as present when invoiceId is non-null and non-empty.
        return !TextUtils.isEmpty(invoiceId);
    }

    public static final Creator<SubOrder> CREATOR = new Creator<SubOrder>() {
        public final SubOrder createFromParcel(Parcel in) {
            return new SubOrder(in);
        }

        public final SubOrder[] newArray(int size) {
            return new SubOrder[size];
        }
    };
}
