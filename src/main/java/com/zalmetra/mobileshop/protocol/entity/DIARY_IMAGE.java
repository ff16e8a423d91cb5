package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A photo of a diary with its tags. photo holds its url on the server, or (while a diary is
 * written) the path of the local file; url is set once the photo is on the server.
 */
public class DIARY_IMAGE implements Parcelable {
    public PHOTO photo = new PHOTO();
    public String url;
    public ArrayList<DIARY_ANCHOR> anchors = new ArrayList<>();

    public DIARY_IMAGE() {}

    public void fromJson(JSONObject json) {
        url = json.optString("url");
        photo.url = url;
        photo.thumbUrl = json.optString("thumb_url", url);
        anchors.clear();
        JSONArray array = json.optJSONArray("anchors");
        for (int i = 0; array != null && i < array.length(); i++) {
            DIARY_ANCHOR anchor = new DIARY_ANCHOR();
            anchor.fromJson(array.optJSONObject(i));
            anchors.add(anchor);
        }
    }

    protected DIARY_IMAGE(Parcel in) {
        photo = in.readParcelable(PHOTO.class.getClassLoader());
        url = in.readString();
        anchors = in.createTypedArrayList(DIARY_ANCHOR.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(photo, flags);
        dest.writeString(url);
        dest.writeTypedList(anchors);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DIARY_IMAGE> CREATOR = new Creator<DIARY_IMAGE>() {
        public final DIARY_IMAGE createFromParcel(Parcel in) {
            return new DIARY_IMAGE(in);
        }

        public final DIARY_IMAGE[] newArray(int size) {
            return new DIARY_IMAGE[size];
        }
    };
}
