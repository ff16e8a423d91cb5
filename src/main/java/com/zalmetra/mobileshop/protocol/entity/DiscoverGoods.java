/*
 * Extends the base goods record with a text introduction. The introduction comes after the base
 * fields, both in JSON parsing and in the Parcel layout.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;

import org.json.JSONObject;

public class DiscoverGoods extends SIMPLEGOODS {
    public String introduce;

    public DiscoverGoods() {}

    protected DiscoverGoods(Parcel in) {
        // The base class must read its fields first so the stream is positioned at introduce,
        // mirroring the order in writeToParcel.
        super(in);
        introduce = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(introduce);
    }

    public int describeContents() {
        return 0;
    }

    public final void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }

        super.fromJson(json);

        // A missing introduce key gives an empty string, not null.
        introduce = json.optString("introduce");
    }

    public static final Creator<DiscoverGoods> CREATOR = new Creator<DiscoverGoods>() {
        public final DiscoverGoods createFromParcel(Parcel in) {
            return new DiscoverGoods(in);
        }

        public final DiscoverGoods[] newArray(int size) {
            return new DiscoverGoods[size];
        }
    };
}
