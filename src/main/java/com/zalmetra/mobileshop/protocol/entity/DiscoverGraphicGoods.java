/*
 * Extends the base goods record with a private cover and introduction text. Both are read from the
 * same JSON object the base parses and are appended after the base fields in the Parcel.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;

import org.json.JSONObject;

public class DiscoverGraphicGoods extends SIMPLEGOODS {
    private String cover;
    private String introduce;

    public DiscoverGraphicGoods() {}

    protected DiscoverGraphicGoods(Parcel in) {
        super(in);

        // Cover is read before introduce because writeToParcel writes them in that order. Swapping
        // either side would swap the two strings.
        cover = in.readString();
        introduce = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(cover);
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

        cover = json.optString("cover");
        introduce = json.optString("introduce");
    }

    public static final Creator<DiscoverGraphicGoods> CREATOR = new Creator<DiscoverGraphicGoods>() {
        public final DiscoverGraphicGoods createFromParcel(Parcel in) {
            return new DiscoverGraphicGoods(in);
        }

        public final DiscoverGraphicGoods[] newArray(int size) {
            return new DiscoverGraphicGoods[size];
        }
    };
}
