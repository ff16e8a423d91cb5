package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * What a share sends: the page url, its title, a short text and a picture; activitySrc names the
 * campaign the share counts for. Callers read the text as description, summary or content and
 * the picture as imageUrl or imgUrl; fromJson fills both names.
 */
public class SHARE implements Parcelable {
    public String url;
    public String title;
    public String description;
    public String summary;
    public String content;
    public String imageUrl;
    public String imgUrl;
    public String activitySrc;

    public SHARE() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        url = json.optString("url");
        title = json.optString("title");
        description = summary = content = json.optString("description");
        imageUrl = imgUrl = json.optString("image_url");
        activitySrc = json.optString("activity_src");
    }

    protected SHARE(Parcel in) {
        url = in.readString();
        title = in.readString();
        description = in.readString();
        summary = in.readString();
        content = in.readString();
        imageUrl = in.readString();
        imgUrl = in.readString();
        activitySrc = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(summary);
        dest.writeString(content);
        dest.writeString(imageUrl);
        dest.writeString(imgUrl);
        dest.writeString(activitySrc);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<SHARE> CREATOR = new Creator<SHARE>() {
        public final SHARE createFromParcel(Parcel in) {
            return new SHARE(in);
        }

        public final SHARE[] newArray(int size) {
            return new SHARE[size];
        }
    };
}
