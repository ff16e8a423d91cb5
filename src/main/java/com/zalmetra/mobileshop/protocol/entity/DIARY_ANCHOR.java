package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.UUID;

/**
 * A tag placed on a diary photo: its point (x, y in percent of the photo's width and height), its
 * texts and the goods it links to (may be null). id tells the anchors of one photo apart while
 * they are edited; a new anchor gets one of its own.
 */
public class DIARY_ANCHOR implements Parcelable {
    public String id = UUID.randomUUID().toString();
    public int x;
    public int y;
    public SIMPLEGOODS goods;
    public ArrayList<DIARY_TAG> tags = new ArrayList<>();

    public DIARY_ANCHOR() {}

    public void fromJson(JSONObject json) {
        String jsonId = json.optString("id");
        if (!TextUtils.isEmpty(jsonId)) {
            id = jsonId;
        }
        x = json.optInt("x");
        y = json.optInt("y");
        JSONObject goodsJson = json.optJSONObject("goods");
        goods = goodsJson == null ? null : new SIMPLEGOODS(goodsJson);
        tags.clear();
        JSONArray array = json.optJSONArray("tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            DIARY_TAG tag = new DIARY_TAG();
            tag.fromJson(array.optJSONObject(i));
            tags.add(tag);
        }
    }

    /** What the server keeps of the anchor: point, tags and the linked goods' id. */
    public JSONObject toJson() throws JSONException {
        JSONArray tagArray = new JSONArray();
        for (DIARY_TAG tag : tags) {
            tagArray.put(tag.toJson());
        }
        return new JSONObject().put("x", x).put("y", y)
                .put("goods_id", goods == null ? "" : goods.goodsId)
                .put("tags", tagArray);
    }

    protected DIARY_ANCHOR(Parcel in) {
        id = in.readString();
        x = in.readInt();
        y = in.readInt();
        goods = in.readParcelable(SIMPLEGOODS.class.getClassLoader());
        tags = in.createTypedArrayList(DIARY_TAG.CREATOR);
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(x);
        dest.writeInt(y);
        dest.writeParcelable(goods, flags);
        dest.writeTypedList(tags);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<DIARY_ANCHOR> CREATOR = new Creator<DIARY_ANCHOR>() {
        public final DIARY_ANCHOR createFromParcel(Parcel in) {
            return new DIARY_ANCHOR(in);
        }

        public final DIARY_ANCHOR[] newArray(int size) {
            return new DIARY_ANCHOR[size];
        }
    };
}
