/*
 * Parses a diary and everything shown with it from JSON, and passes it between screens as a
 * Parcelable. fromJson sets the plain fields and fills the existing author in place. It empties
 * each list and refills it from its array: images, praise users and comments parse their own
 * entries, and both goods lists go through readGoods. share is built only when its object is
 * present. The Parcel constructor must read the fields in the same order writeToParcel writes
 * them.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A diary ("公主说"): a post of photos with tags, a text and one sticker, in a topic. Callers read
 * the sticker code as emojiCode or emotion and the link as actionUrl or url; fromJson fills both
 * names. comments are the latest few, goodsList the goods tagged on the photos.
 */
public class DIARY implements Parcelable {
    public String id;
    public String content;
    public String emojiCode;
    public String emotion;
    public String time;
    public String topicId;
    public String topicTitle;
    public String topicImage;
    public String actionUrl;
    public String url;
    public boolean editable;
    public boolean praised;
    public int praiseCount;
    public int commentCount;
    public USER author = new USER();
    public ArrayList<DIARY_IMAGE> images = new ArrayList<>();
    public ArrayList<SIMPLEGOODS> goodsList = new ArrayList<>();
    public ArrayList<SIMPLEGOODS> relatedGoods = new ArrayList<>();
    public ArrayList<USER> praiseUsers = new ArrayList<>();
    public ArrayList<DIARY_COMMENT> comments = new ArrayList<>();
    public SHARE share;

    public DIARY() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("diary_id");
        content = json.optString("content");
        // A single "emoji_code" value feeds both names.
        emojiCode = emotion = json.optString("emoji_code");
        time = json.optString("time");
        topicId = json.optString("topic_id");
        topicTitle = json.optString("topic_title");
        topicImage = json.optString("topic_image");
        // A single "action_url" value feeds both names.
        actionUrl = url = json.optString("action_url");
        editable = json.optInt("editable") == 1;
        praised = json.optInt("is_praised") == 1;
        praiseCount = json.optInt("praise_count");
        commentCount = json.optInt("comment_count");
        // The author object made at construction is filled in place, not replaced.
        author.fromJson(json.optJSONObject("author"));
        // Each list is cleared before it is filled, so parsing again replaces the entries instead
        // of appending to them.
        images.clear();
        JSONArray array = json.optJSONArray("images");
        // The loop checks for a null array, so a missing key leaves the list empty.
        for (int i = 0; array != null && i < array.length(); i++) {
            DIARY_IMAGE image = new DIARY_IMAGE();
            image.fromJson(array.optJSONObject(i));
            images.add(image);
        }
        readGoods(json.optJSONArray("goods_list"), goodsList);
        readGoods(json.optJSONArray("related_goods"), relatedGoods);
        praiseUsers.clear();
        // The same local variable is reused for each later array.
        array = json.optJSONArray("praise_users");
        for (int i = 0; array != null && i < array.length(); i++) {
            USER user = new USER();
            user.fromJson(array.optJSONObject(i));
            praiseUsers.add(user);
        }
        comments.clear();
        array = json.optJSONArray("comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            DIARY_COMMENT comment = new DIARY_COMMENT();
            comment.fromJson(array.optJSONObject(i));
            comments.add(comment);
        }
        JSONObject shareJson = json.optJSONObject("share");
        // When "share" is absent the field is left as it was, so on a new DIARY it stays null.
        if (shareJson != null) {
            share = new SHARE();
            share.url = shareJson.optString("url");
            share.title = shareJson.optString("title");
            share.description = shareJson.optString("description");
            share.imageUrl = shareJson.optString("image_url");
        }
    }

    /**
     * Clears the target list, then adds one SIMPLEGOODS per array entry; a null array leaves the
     * list empty.
     */
    private static void readGoods(JSONArray array, ArrayList<SIMPLEGOODS> list) {
        list.clear();
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(new SIMPLEGOODS(array.optJSONObject(i)));
        }
    }

    /** The parcel (the diary handed to the editor) keeps what the editor and the lists read. */
    protected DIARY(Parcel in) {
        id = in.readString();
        content = in.readString();
        // Only one sticker string is in the parcel; it restores both names.
        emojiCode = emotion = in.readString();
        time = in.readString();
        topicId = in.readString();
        topicTitle = in.readString();
        topicImage = in.readString();
        // Only one link string is in the parcel; it restores both names.
        actionUrl = url = in.readString();
        editable = in.readByte() != 0;
        praised = in.readByte() != 0;
        praiseCount = in.readInt();
        commentCount = in.readInt();
        // If a null author was written, this replaces the initial USER with null.
        author = in.readParcelable(USER.class.getClassLoader());
        // The typed lists are read in the same order as writeToParcel's writeTypedList calls:
        // images, goodsList, relatedGoods, praiseUsers.
        images = in.createTypedArrayList(DIARY_IMAGE.CREATOR);
        goodsList = in.createTypedArrayList(SIMPLEGOODS.CREATOR);
        relatedGoods = in.createTypedArrayList(SIMPLEGOODS.CREATOR);
        praiseUsers = in.createTypedArrayList(USER.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(content);
        // Only emojiCode is written; the reading constructor copies it into emotion.
        dest.writeString(emojiCode);
        dest.writeString(time);
        dest.writeString(topicId);
        dest.writeString(topicTitle);
        dest.writeString(topicImage);
        dest.writeString(actionUrl);
        dest.writeByte((byte) (editable ? 1 : 0));
        dest.writeByte((byte) (praised ? 1 : 0));
        dest.writeInt(praiseCount);
        dest.writeInt(commentCount);
        dest.writeParcelable(author, flags);
        dest.writeTypedList(images);
        dest.writeTypedList(goodsList);
        dest.writeTypedList(relatedGoods);
        // comments and share are not written, so a diary rebuilt from a parcel has an empty
        // comments list and a null share.
        dest.writeTypedList(praiseUsers);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DIARY> CREATOR = new Creator<DIARY>() {
        public final DIARY createFromParcel(Parcel in) {
            return new DIARY(in);
        }

        public final DIARY[] newArray(int size) {
            return new DIARY[size];
        }
    };
}
