package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A cash coupon of the user: amount off an order of at least minAmount, valid from startDate to
 * endDate. usable is false for a coupon that is used, expired, or (at checkout) not met by the
 * order.
 */
public class BONUS implements Parcelable {
    public String bonusId;
    public String name;
    public String amount;
    public String minAmount;
    public String startDate;
    public String endDate;
    public boolean usable;

    public BONUS() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        bonusId = json.optString("bonus_id");
        name = json.optString("name");
        amount = json.optString("amount");
        minAmount = json.optString("min_amount");
        startDate = json.optString("start_date");
        endDate = json.optString("end_date");
        usable = json.optInt("usable") == 1;
    }

    protected BONUS(Parcel in) {
        bonusId = in.readString();
        name = in.readString();
        amount = in.readString();
        minAmount = in.readString();
        startDate = in.readString();
        endDate = in.readString();
        usable = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(bonusId);
        dest.writeString(name);
        dest.writeString(amount);
        dest.writeString(minAmount);
        dest.writeString(startDate);
        dest.writeString(endDate);
        dest.writeByte((byte) (usable ? 1 : 0));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<BONUS> CREATOR = new Creator<BONUS>() {
        public final BONUS createFromParcel(Parcel in) {
            return new BONUS(in);
        }

        public final BONUS[] newArray(int size) {
            return new BONUS[size];
        }
    };
}
