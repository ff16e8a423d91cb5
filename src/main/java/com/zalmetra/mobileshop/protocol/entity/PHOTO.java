/*
 * Holds a picture as server urls read from JSON, or as a local file path, and parcels all three
 * strings in one fixed order.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A picture: url and thumbUrl on the server, or path of a local file.
 */
public class PHOTO implements Parcelable {
    public String url;
    public String thumbUrl;
    /**
     * Never read from JSON; it is set by callers or restored from a Parcel.
     */
    public String path;

    public PHOTO() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // A missing key gives "" through optString, not null.
        url = json.optString("url");
        thumbUrl = json.optString("thumb_url");
    }

    protected PHOTO(Parcel in) {
        url = in.readString();
        thumbUrl = in.readString();
        path = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(thumbUrl);
        dest.writeString(path);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PHOTO> CREATOR = new Creator<PHOTO>() {
        public final PHOTO createFromParcel(Parcel in) {
            return new PHOTO(in);
        }

        public final PHOTO[] newArray(int size) {
            return new PHOTO[size];
        }
    };
}
