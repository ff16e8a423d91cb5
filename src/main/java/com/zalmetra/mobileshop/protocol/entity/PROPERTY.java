/*
 * Holds one name/value attribute of a goods. It has no JSON reader, only a Parcel round trip that
 * reads name then value in the order writeToParcel writes them.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One attribute of a goods: its name ("颜色") and value ("白色").
 */
public class PROPERTY implements Parcelable {
    public String name;
    public String value;

    public PROPERTY() {}

    protected PROPERTY(Parcel in) {
        name = in.readString();
        value = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(value);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<PROPERTY> CREATOR = new Creator<PROPERTY>() {
        public final PROPERTY createFromParcel(Parcel in) {
            return new PROPERTY(in);
        }

        public final PROPERTY[] newArray(int size) {
            return new PROPERTY[size];
        }
    };
}
