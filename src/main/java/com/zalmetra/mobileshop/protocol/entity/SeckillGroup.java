package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * One flash-sale (秒杀) session: its time slot and goods. status is what the server said when the
 * sessions were loaded (see {@link #STATUS_RUNNING}); startIn and endIn count the seconds from
 * that moment to the start and the end, so the state at a later moment is {@link #statusAt(long)}.
 */
public class SeckillGroup implements Parcelable {
    public static final int STATUS_ENDED = 0;
    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_COMING = 2;

    public String groupId;
    /** the time slot, e.g. "10:00" */
    public String title;
    public int status;
    public long startIn;
    public long endIn;
    public SHARE shareInfo;
    public ArrayList<SeckillGoods> goodsList = new ArrayList<>();

    public SeckillGroup() {}

    /**
     * The state of the session elapsedSeconds after the sessions were loaded.
     */
    public int statusAt(long elapsedSeconds) {
        if (startIn - elapsedSeconds > 0) {
            return STATUS_COMING;
        }
        return endIn - elapsedSeconds > 0 ? STATUS_RUNNING : STATUS_ENDED;
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        groupId = json.optString("group_id");
        title = json.optString("title");
        status = json.optInt("status");
        startIn = json.optLong("start_in");
        endIn = json.optLong("end_in");
        JSONObject share = json.optJSONObject("share");
        if (share != null) {
            shareInfo = new SHARE();
            shareInfo.fromJson(share);
        }
        goodsList.clear();
        JSONArray array = json.optJSONArray("goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            SeckillGoods goods = new SeckillGoods();
            goods.fromSeckillJson(array.optJSONObject(i));
            goodsList.add(goods);
        }
    }

    protected SeckillGroup(Parcel in) {
        groupId = in.readString();
        title = in.readString();
        status = in.readInt();
        startIn = in.readLong();
        endIn = in.readLong();
        shareInfo = in.readParcelable(SHARE.class.getClassLoader());
        for (SIMPLEGOODS goods : in.createTypedArrayList(SeckillGoods.CREATOR)) {
            goodsList.add((SeckillGoods) goods);
        }
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(groupId);
        dest.writeString(title);
        dest.writeInt(status);
        dest.writeLong(startIn);
        dest.writeLong(endIn);
        dest.writeParcelable(shareInfo, flags);
        dest.writeTypedList(goodsList);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<SeckillGroup> CREATOR = new Creator<SeckillGroup>() {
        public final SeckillGroup createFromParcel(Parcel in) {
            return new SeckillGroup(in);
        }

        public final SeckillGroup[] newArray(int size) {
            return new SeckillGroup[size];
        }
    };
}
