/*
 * Holds the pop-up image read from the app config and carries it between screens as a Parcelable.
 * fromJson fills it from a JSON object. The Parcel constructor and writeToParcel must handle the
 * seven fields in the same order, because CREATOR depends on it.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * The pop-up promotion image of the app config. MainActivity tests imageUrl, width and height;
 * AlertImageActivity shows url at widthRatio of the screen width with the width/height ratio
 * heightRatio, and its tap opens link.
 */
public class ALERTIMAGE implements Parcelable {
    public String imageUrl;
    public String url;
    public int width;
    public int height;
    public float widthRatio;
    public float heightRatio;
    public String link;

    public ALERTIMAGE() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        // Both names get the same "image_url" value, so callers can read either one; a missing key
        // gives an empty string.
        imageUrl = url = json.optString("image_url");
        width = json.optInt("width");
        height = json.optInt("height");
        link = json.optString("link");
        // Without "width_ratio" the image takes 0.8 of the screen width.
        widthRatio = (float) json.optDouble("width_ratio", 0.8);
        // The float cast avoids integer division, so 400 by 300 gives about 1.33 rather than 1; a
        // height of 0 or less gives 0 instead of dividing by zero.
        heightRatio = height > 0 ? (float) width / height : 0;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    protected ALERTIMAGE(Parcel in) {
        imageUrl = in.readString();
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
        widthRatio = in.readFloat();
        heightRatio = in.readFloat();
        link = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(imageUrl);
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(widthRatio);
        dest.writeFloat(heightRatio);
        dest.writeString(link);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<ALERTIMAGE> CREATOR = new Creator<ALERTIMAGE>() {
        public final ALERTIMAGE createFromParcel(Parcel in) {
            return new ALERTIMAGE(in);
        }

        public final ALERTIMAGE[] newArray(int size) {
            return new ALERTIMAGE[size];
        }
    };
}
