/*
 * Holds one text of a photo tag. It is read from JSON, written back with toJson for the server,
 * and passed between screens as a Parcelable whose constructor reads type and then text, the order
 * writeToParcel writes them.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One text of a tag placed on a diary photo. type: 1 brand, 2 goods name, 3 price (see
 * GenTagActivity).
 */
public class DIARY_TAG implements Parcelable {
    public int type;
    public String text;

    public DIARY_TAG() {}

    public void fromJson(JSONObject json) {
        // There is no null check here; a missing "type" gives 0, which is none of the three listed
        // types.
        type = json.optInt("type");
        text = json.optString("text");
    }

    public JSONObject toJson() throws JSONException {
        // After fromJson, text is never null, because optString gives an empty string for a
        // missing key.
        return new JSONObject().put("type", type).put("text", text);
    }

    protected DIARY_TAG(Parcel in) {
        type = in.readInt();
        text = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(text);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DIARY_TAG> CREATOR = new Creator<DIARY_TAG>() {
        public final DIARY_TAG createFromParcel(Parcel in) {
            return new DIARY_TAG(in);
        }

        public final DIARY_TAG[] newArray(int size) {
            return new DIARY_TAG[size];
        }
    };
}
