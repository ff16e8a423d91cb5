/*
 * Carries another user's public profile, filled from a server JSON object by fromJson or rebuilt
 * from a Parcel when passed between Android components. Each alias group (id/userId,
 * name/nickName, the three avatar fields, levelIcon/levelImage) is set from one source value on
 * both paths. equals and hashCode key on userId alone, so users can be matched in lists and sets
 * by id.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A user as other users see it (author, commenter, follower, profile page). Callers read the
 * same values under several names: id/userId, name/nickName, avatar/avatarUrl/avatarUri,
 * levelIcon/levelImage; fromJson fills all of them.
 */
public class USER implements Parcelable {
    public String id;
    public String userId;
    public String name;
    public String nickName;
    public String avatar;
    public String avatarUrl;
    public String avatarUri;
    public String levelIcon;
    public String levelImage;
    public String intro;
    public String badgeUrl;
    public String badgeDetailUrl;
    public boolean followed;
    public int fansCount;
    public int followCount;
    public int postCount;
    public int praiseCount;
    public int topicCount;

    public USER() {}

    /**
     * A null object leaves every field as it was; a missing key gives an empty string, 0, or false
     * for is_followed, since the opt getters default to those.
     */
    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = userId = json.optString("user_id");
        name = nickName = json.optString("nickname");
        avatar = avatarUrl = avatarUri = json.optString("avatar");
        levelIcon = levelImage = json.optString("level_icon");
        intro = json.optString("intro");
        badgeUrl = json.optString("badge_url");
        badgeDetailUrl = json.optString("badge_detail_url");
        followed = json.optInt("is_followed") == 1;
        fansCount = json.optInt("fans_count");
        followCount = json.optInt("follow_count");
        postCount = json.optInt("post_count");
        praiseCount = json.optInt("praise_count");
        topicCount = json.optInt("topic_count");
    }

    /** Two users are the same when their ids are. */
    @Override
    public boolean equals(Object o) {
        // TextUtils.equals treats two null ids as equal, so two users that were never filled
        // compare equal.
        return o instanceof USER && TextUtils.equals(userId, ((USER) o).userId);
    }

    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * Reads in the order writeToParcel writes: four strings that each fill a whole alias group,
     * three more strings, one byte for followed, then five ints; a change to one side must be made
     * to the other.
     */
    protected USER(Parcel in) {
        id = userId = in.readString();
        name = nickName = in.readString();
        avatar = avatarUrl = avatarUri = in.readString();
        levelIcon = levelImage = in.readString();
        intro = in.readString();
        badgeUrl = in.readString();
        badgeDetailUrl = in.readString();
        followed = in.readByte() != 0;
        fansCount = in.readInt();
        followCount = in.readInt();
        postCount = in.readInt();
        praiseCount = in.readInt();
        topicCount = in.readInt();
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Writes one value per alias group, so after unparceling id, nickName, avatarUrl,
        // avatarUri and levelImage equal userId, name, avatar and levelIcon even if they were set
        // apart before.
        dest.writeString(userId);
        dest.writeString(name);
        dest.writeString(avatar);
        dest.writeString(levelIcon);
        dest.writeString(intro);
        dest.writeString(badgeUrl);
        dest.writeString(badgeDetailUrl);
        dest.writeByte((byte) (followed ? 1 : 0));
        dest.writeInt(fansCount);
        dest.writeInt(followCount);
        dest.writeInt(postCount);
        dest.writeInt(praiseCount);
        dest.writeInt(topicCount);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<USER> CREATOR = new Creator<USER>() {
        public final USER createFromParcel(Parcel in) {
            return new USER(in);
        }

        public final USER[] newArray(int size) {
            return new USER[size];
        }
    };
}
