/*
 * Extends the base goods record with shopping-cart state: the cart entry id, whether it is
 * selected, the purchase limit and count, and a remark and tag. JSON parsing fills the base fields
 * first and then the cart fields. Remark and tag are not read from JSON here and travel only
 * through the Parcel.
 */
package com.zalmetra.mobileshop.protocol.entity.cart;

import android.os.Parcel;

import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;

import org.json.JSONObject;

public class CartGoods extends SIMPLEGOODS {
    public String cartId;//购物车项id
    public boolean chosen;//商品是否选中
    public int buyLimit;//商品购买上限
    public int buyCount;//商品购买数量
    public String remark;//留言
    public String tag;//标签

    public CartGoods() {}

    protected CartGoods(Parcel in) {
        super(in);

        cartId = in.readString();
        chosen = in.readByte() != 0;
        buyLimit = in.readInt();
        buyCount = in.readInt();
        remark = in.readString();
        tag = in.readString();
    }

    public void fromJson(JSONObject json) {
        if (json != null) {
            super.fromJson(json);
            // goods_name and goods_id are read again after the base parse, so the fields end up
            // holding these values from the same object.
            goodsName = json.optString("goods_name");
            buyCount = json.optInt("buy_count");
            goodsId = json.optString("goods_id");
            cartId = json.optString("cart_id");
            // The item is selected only when is_choose is exactly 1.
            chosen = json.optInt("is_choose") == 1;
            buyLimit = json.optInt("buy_limit");
        }
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeString(cartId);
        dest.writeByte((byte) (chosen ? 1 : 0));
        dest.writeInt(buyLimit);
        dest.writeInt(buyCount);
        dest.writeString(remark);
        dest.writeString(tag);
    }

    public static final Creator<CartGoods> CREATOR = new Creator<CartGoods>() {
        @Override
        public CartGoods createFromParcel(Parcel source) {
            return new CartGoods(source);
        }

        @Override
        public CartGoods[] newArray(int size) {
            return new CartGoods[size];
        }
    };
}
