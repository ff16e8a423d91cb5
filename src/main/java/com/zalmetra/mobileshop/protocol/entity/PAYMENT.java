package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A payment method of an order. Its id ("1" Alipay, "2" WeChat) is read as type, payId or id, and
 * its name as name or payName; fromJson fills every name.
 */
public class PAYMENT implements Parcelable {
    public String type;
    public String payId;
    public String id;
    public String name;
    public String payName;
    public PHOTO icon = new PHOTO();
    /** Shown with a check box (a method to pick), else with an arrow. */
    public boolean checkable = true;
    public boolean selected;

    public PAYMENT() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        type = payId = id = json.optString("pay_id");
        name = payName = json.optString("pay_name");
        icon = new PHOTO();
        icon.fromJson(json.optJSONObject("icon"));
        checkable = json.optInt("checkable", 1) == 1;
        selected = json.optInt("selected") == 1;
    }

    protected PAYMENT(Parcel in) {
        type = payId = id = in.readString();
        name = payName = in.readString();
        icon = in.readParcelable(PHOTO.class.getClassLoader());
        checkable = in.readByte() != 0;
        selected = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(name);
        dest.writeParcelable(icon, flags);
        dest.writeByte((byte) (checkable ? 1 : 0));
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PAYMENT> CREATOR = new Creator<PAYMENT>() {
        public final PAYMENT createFromParcel(Parcel in) {
            return new PAYMENT(in);
        }

        public final PAYMENT[] newArray(int size) {
            return new PAYMENT[size];
        }
    };
}
