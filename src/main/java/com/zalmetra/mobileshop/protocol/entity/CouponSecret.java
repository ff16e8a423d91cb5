/*
 * Carries a redemption code, whether redemption succeeded and an optional display hint between
 * Android components through a Parcel. It has no JSON parsing, so callers set its fields directly.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class CouponSecret implements Parcelable {
    public String secret;//兑换码

    public boolean used;//是否兑换成功

    public String hint;//文字渲染,可能为空

    public CouponSecret() {}

    protected CouponSecret(Parcel in) {
        this.secret = in.readString();
        // The boolean is packed as one byte. Any nonzero byte reads back as true, which matches
        // the 1 or 0 that writeToParcel writes.
        this.used = in.readByte() != 0;
        this.hint = in.readString();
    }

    public static final Creator<CouponSecret> CREATOR = new Creator<CouponSecret>() {
        public final CouponSecret createFromParcel(Parcel source) { return new CouponSecret(source);
        }

        public final CouponSecret[] newArray(int size) { return new CouponSecret[size];
        }
    };

    public int describeContents() { return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.secret);
        dest.writeByte((byte) (this.used ? 1 : 0));
        dest.writeString(this.hint);
    }
}
