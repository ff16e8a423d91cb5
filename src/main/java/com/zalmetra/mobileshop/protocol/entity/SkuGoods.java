/*
 * Extends the base goods record with a list of name/value attribute pairs. The list is built from
 * the attr_options JSON object and carried through a Parcel as a typed list after the base fields.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class SkuGoods extends SIMPLEGOODS {
    public ArrayList<PROPERTY> properties;

    public SkuGoods() {
        properties = new ArrayList<>();
    }

    protected SkuGoods(Parcel in) {
        super(in);

        // The Parcel path builds a fresh list from PROPERTY.CREATOR instead of using the list the
        // no-arg constructor creates.
        properties = in.createTypedArrayList(PROPERTY.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(properties);
    }

    public int describeContents() {
        return 0;
    }

    public final void fromJson(JSONObject json) {
        if (null == json) {
            return;
        }

        super.fromJson(json);

        // Each key of attr_options becomes one PROPERTY appended to the list, and existing entries
        // are kept. For example, {"color":"red","size":"L"} adds two entries.
        JSONObject propertyJson = json.optJSONObject("attr_options");
        if (null != propertyJson) {
            Iterator<String> keys = propertyJson.keys();
            while (keys.hasNext()) {
                String key =  keys.next();
                String value = propertyJson.optString(key);
                PROPERTY property = new PROPERTY();
                property.name = key;
                property.value = value;
                properties.add(property);
            }
        }
    }

    public static final Creator<SkuGoods> CREATOR = new Creator<SkuGoods>() {
        public final SkuGoods createFromParcel(Parcel in) {
            return new SkuGoods(in);
        }

        public final SkuGoods[] newArray(int size) {
            return new SkuGoods[size];
        }
    };
}
