/*
 * Holds a goods item as list screens show it, filled from JSON by fromJson and passed between
 * components as a Parcelable; GoodsDetail extends it and reads these fields through
 * super.fromJson. Each pair of fields, such as name and goodsName or collected and collectStatus,
 * is set from one key by chained assignment. The Parcel form writes one field of each pair, and
 * the constructor assigns the read value to both. Tags travel as a list of their titles.
 */
package com.zalmetra.mobileshop.protocol.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmetra.mobileshop.view.tagview.Tag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A goods item as lists show it. Callers read the name as name or goodsName, the brand as brand
 * or brandName, the picture as image or img, the collected state as collected or collectStatus;
 * fromJson fills both names. The routes (action, actionUrl, goodsUrl, authorUrl) are app URLs for
 * UrlRouter.
 */
public class SIMPLEGOODS implements Parcelable {
    public String goodsId;
    public String attrId;
    public String name;
    public String goodsName;
    public String brand;
    public String brandName;
    public String countryName;
    public PHOTO image;
    public PHOTO img;
    public String price;
    public String shopPrice;
    public String marketPrice;
    public String finalPrice;
    public String discount;
    public int stock;
    /** Most pieces one order may hold; 0 = no limit. */
    public int orderLimitNum;
    /** Most pieces one user may buy; 0 = no limit. */
    public int limitNum;
    public ArrayList<Tag> tags = new ArrayList<>();
    /** 1 = collected by the user. */
    public int collected;
    public int collectStatus;
    public int collectCount;
    public String action;
    public String actionUrl;
    public boolean actionEnabled;
    public int actionCount;
    public String goodsUrl;
    public String authorUrl;
    /** The reward text of a share-reward goods. */
    public String award;

    public SIMPLEGOODS() {}

    /**
     * Builds an item in one step for list parsers. A null json leaves every field at its default,
     * with image null.
     */
    public SIMPLEGOODS(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        goodsId = json.optString("goods_id");
        attrId = json.optString("attr_id");
        // Chained assignment keeps the two names equal; setting only one of them later makes them
        // differ.
        name = goodsName = json.optString("goods_name");
        brand = brandName = json.optString("brand_name");
        countryName = json.optString("country_name");
        // image stays non-null: views parse image.url directly
        JSONObject imageJson = json.optJSONObject("image");
        // image and img point to one PHOTO, so changing image.url also changes img.url.
        image = img = new PHOTO();
        // An empty object in place of a missing one gives url and thumbUrl of "" rather than null.
        image.fromJson(imageJson == null ? new JSONObject() : imageJson);
        price = json.optString("price");
        shopPrice = json.optString("shop_price");
        marketPrice = json.optString("market_price");
        finalPrice = json.optString("final_price");
        discount = json.optString("discount");
        // Missing numbers read as 0, which for the two limits below means no limit.
        stock = json.optInt("stock");
        orderLimitNum = json.optInt("order_limit_num");
        limitNum = json.optInt("limit_num");
        // Cleared so a second fill doesn't append to the first one's tags; each string becomes a
        // Tag.
        tags.clear();
        JSONArray tagArray = json.optJSONArray("tags");
        for (int i = 0; tagArray != null && i < tagArray.length(); i++) {
            tags.add(new Tag(tagArray.optString(i)));
        }
        // is_collect fills both collected fields.
        collected = collectStatus = json.optInt("is_collect");
        collectCount = json.optInt("collect_count");
        action = json.optString("action");
        actionUrl = json.optString("action_url");
        actionEnabled = json.optInt("action_enabled") == 1;
        actionCount = json.optInt("action_count");
        goodsUrl = json.optString("goods_url");
        authorUrl = json.optString("author_url");
        award = json.optString("award");
    }

    /**
     * Reads in writeToParcel's order: ids, name, brand, country, image, prices, stock and limits,
     * tag titles, collected, and then the routes and award.
     */
    protected SIMPLEGOODS(Parcel in) {
        goodsId = in.readString();
        attrId = in.readString();
        name = goodsName = in.readString();
        brand = brandName = in.readString();
        countryName = in.readString();
        // The PHOTO comes back through its CREATOR and is shared by image and img, as after
        // fromJson.
        image = img = in.readParcelable(PHOTO.class.getClassLoader());
        price = in.readString();
        shopPrice = in.readString();
        marketPrice = in.readString();
        finalPrice = in.readString();
        discount = in.readString();
        stock = in.readInt();
        orderLimitNum = in.readInt();
        limitNum = in.readInt();
        // tags already holds an empty list from its initializer, so the titles are appended to it,
        // with each Tag rebuilt from its title alone.
        for (String title : in.createStringArrayList()) {
            tags.add(new Tag(title));
        }
        collected = collectStatus = in.readInt();
        collectCount = in.readInt();
        action = in.readString();
        actionUrl = in.readString();
        actionEnabled = in.readByte() != 0;
        actionCount = in.readInt();
        goodsUrl = in.readString();
        authorUrl = in.readString();
        award = in.readString();
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(goodsId);
        dest.writeString(attrId);
        dest.writeString(name);
        dest.writeString(brand);
        dest.writeString(countryName);
        dest.writeParcelable(image, flags);
        dest.writeString(price);
        dest.writeString(shopPrice);
        dest.writeString(marketPrice);
        dest.writeString(finalPrice);
        dest.writeString(discount);
        dest.writeInt(stock);
        dest.writeInt(orderLimitNum);
        dest.writeInt(limitNum);
        // Only each Tag's title is written.
        ArrayList<String> titles = new ArrayList<>();
        for (Tag tag : tags) {
            titles.add(tag.getTitle());
        }
        dest.writeStringList(titles);
        // collected stands in for both collected and collectStatus.
        dest.writeInt(collected);
        dest.writeInt(collectCount);
        dest.writeString(action);
        dest.writeString(actionUrl);
        // The boolean is written as a byte, 1 for true.
        dest.writeByte((byte) (actionEnabled ? 1 : 0));
        dest.writeInt(actionCount);
        dest.writeString(goodsUrl);
        dest.writeString(authorUrl);
        dest.writeString(award);
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<SIMPLEGOODS> CREATOR = new Creator<SIMPLEGOODS>() {
        public final SIMPLEGOODS createFromParcel(Parcel in) {
            return new SIMPLEGOODS(in);
        }

        public final SIMPLEGOODS[] newArray(int size) {
            return new SIMPLEGOODS[size];
        }
    };
}
