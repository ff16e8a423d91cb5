/*
 * Models a flash-sale item. fromSeckillJson fills the base goods fields and then the sale-specific
 * ones, and the Parcel constructor and writeToParcel move the same fields in one fixed order, base
 * fields first. Sale status and the begin and end times are private and pass only through JSON and
 * the Parcel.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeckillGoods extends SIMPLEGOODS {
    /**
     * Fixed three-slot array that the Parcel constructor reads into in place rather than
     * replacing.
     */
    public String[] goodsShowNames = new String[3];

    public int remainPer;

    public String secDesc;

    public boolean remind;

    public String seckillId;

    private int status;

    private long beginTime;

    private long endTime;

    public SeckillGoods() {}

    /**
     * Read order is base fields, names, remainPer, secDesc, remind, status, beginTime, endTime,
     * seckillId, the same as writeToParcel.
     */
    protected SeckillGoods(Parcel in) {
        super(in);

        in.readStringArray(goodsShowNames);
        remainPer = in.readInt();
        secDesc = in.readString();
        remind = in.readByte() != 0;
        status = in.readInt();
        beginTime = in.readLong();
        endTime = in.readLong();
        seckillId = in.readString();
    }

    public final void fromSeckillJson(JSONObject json) {
        if (json == null) {
            return;
        }

        super.fromJson(json);

        remainPer = json.optInt("remain_per");
        secDesc = json.optString("sec_desc");
        // The reminder is on only when is_remind is exactly 1.
        remind = json.optInt("is_remind") == 1;
        seckillId = json.optString("seckill_id");
        status = json.optInt("status");
        beginTime = json.optLong("begin_time");
        endTime = json.optLong("end_time");
        // Entry i of goods_show_name goes to slot i. When the key is absent, the slots keep their
        // earlier values.
        JSONArray jsonArray = json.optJSONArray("goods_show_name");
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                String str = jsonArray.optString(i);
                goodsShowNames[i] = str == null ? "" : str;
            }
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeStringArray(goodsShowNames);
        dest.writeInt(remainPer);
        dest.writeString(secDesc);
        // Written as one byte so the reader's nonzero check restores the flag.
        dest.writeByte(remind ? (byte) 1 : 0);
        dest.writeInt(status);
        dest.writeLong(beginTime);
        dest.writeLong(endTime);
        dest.writeString(seckillId);
    }

    /**
     * The creator is typed for the base class but always builds a SeckillGoods.
     */
    public static final Creator<SIMPLEGOODS> CREATOR = new Creator<SIMPLEGOODS>() {
        public final SIMPLEGOODS createFromParcel(Parcel in) {
            return new SeckillGoods(in);
        }

        public final SIMPLEGOODS[] newArray(int size) {
            return new SeckillGoods[size];
        }
    };
}
