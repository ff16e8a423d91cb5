/*
 * Holds one page entry (id, name, and whether a red dot shows) that is filled from a server JSON
 * object and passed between Android components as a Parcel. The Parcel constructor must read
 * fields in the same order that writeToParcel writes them.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class CardItem implements Parcelable {
    public String pageId;//页id

    public String pageName;//页名

    public boolean redPoint;//是否显示红点

    public CardItem() {}

    protected CardItem(Parcel in) {
        pageId = in.readString();
        pageName = in.readString();
        redPoint = in.readInt() == 1;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(pageId);
        dest.writeString(pageName);
        dest.writeInt(redPoint ? 1 : 0);
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        pageId = json.optString("page_id");
        pageName = json.optString("page_name");
        // Only exactly 1 turns the dot on. A missing key reads as 0, and a value such as 2 also
        // gives false.
        redPoint = json.optInt("red_point") == 1;
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {

        public final CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        public final CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };
}
