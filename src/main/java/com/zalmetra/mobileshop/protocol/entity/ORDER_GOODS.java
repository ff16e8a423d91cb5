/*
 * Holds one goods line of an order, filled from JSON by fromJson and parcelled so an order can
 * travel between screens. The Parcel constructor reads goodsId, name, attr, price, buyCount, image
 * and commented in the same order writeToParcel writes them.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

/**
 * A goods line of an order: the goods, its attributes (e.g. "颜色:白色 尺码:M"), the price paid
 * for one piece and how many were bought; commented once the buyer reviewed it.
 */
public class ORDER_GOODS implements Parcelable {
    public String goodsId;
    public String name;
    public String attr;
    public String price;
    public int buyCount;
    public PHOTO image = new PHOTO();
    public boolean commented;

    public ORDER_GOODS() {}

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        goodsId = json.optString("goods_id");
        name = json.optString("goods_name");
        attr = json.optString("goods_attr");
        price = json.optString("price");
        buyCount = json.optInt("buy_count");
        // A new PHOTO on each fill. A line without "image" gets a PHOTO whose url and thumbUrl are
        // unset, rather than a null image.
        image = new PHOTO();
        image.fromJson(json.optJSONObject("image"));
        // Only is_comment 1 counts as reviewed; a missing key reads as 0.
        commented = json.optInt("is_comment") == 1;
    }

    protected ORDER_GOODS(Parcel in) {
        goodsId = in.readString();
        name = in.readString();
        attr = in.readString();
        price = in.readString();
        buyCount = in.readInt();
        image = in.readParcelable(PHOTO.class.getClassLoader());
        // The boolean travels as a byte, 1 for true.
        commented = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsId);
        dest.writeString(name);
        dest.writeString(attr);
        dest.writeString(price);
        dest.writeInt(buyCount);
        dest.writeParcelable(image, flags);
        dest.writeByte((byte) (commented ? 1 : 0));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<ORDER_GOODS> CREATOR = new Creator<ORDER_GOODS>() {
        public final ORDER_GOODS createFromParcel(Parcel in) {
            return new ORDER_GOODS(in);
        }

        public final ORDER_GOODS[] newArray(int size) {
            return new ORDER_GOODS[size];
        }
    };
}
