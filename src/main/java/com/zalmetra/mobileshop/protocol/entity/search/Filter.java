package com.zalmetra.mobileshop.protocol.entity.search;

import android.os.Parcel;
import android.os.Parcelable;

import com.zalmetra.mobileshop.protocol.entity.PriceRange;

/**
 * What a goods search asks for. The old search screens keep the typed text in keyword, the search
 * result screen in keywords (space-separated words). An empty id or "0" means "all"; so does a
 * null price range or 0~0. searchType: 0 typed, 1 re-sorted, other values come from the
 * suggestions (see SearchSuggestView).
 */
public class Filter implements Parcelable {
    public String keyword;
    public String keywords;
    public int searchType;
    public String sortType;
    public String categoryId;
    public String brandId;
    public PriceRange priceRange;
    public boolean isHot;
    public boolean isNew;
    public boolean isPopular;

    public Filter() {}

    protected Filter(Parcel in) {
        keyword = in.readString();
        keywords = in.readString();
        searchType = in.readInt();
        sortType = in.readString();
        categoryId = in.readString();
        brandId = in.readString();
        if (in.readByte() != 0) {
            priceRange = new PriceRange();
            priceRange.min = in.readInt();
            priceRange.max = in.readInt();
        }
        isHot = in.readByte() != 0;
        isNew = in.readByte() != 0;
        isPopular = in.readByte() != 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(keyword);
        dest.writeString(keywords);
        dest.writeInt(searchType);
        dest.writeString(sortType);
        dest.writeString(categoryId);
        dest.writeString(brandId);
        dest.writeByte((byte) (priceRange != null ? 1 : 0));
        if (priceRange != null) {
            dest.writeInt(priceRange.min);
            dest.writeInt(priceRange.max);
        }
        dest.writeByte((byte) (isHot ? 1 : 0));
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (isPopular ? 1 : 0));
    }

    public int describeContents() {
        return 0;
    }

    public static final Creator<Filter> CREATOR = new Creator<Filter>() {
        public final Filter createFromParcel(Parcel in) {
            return new Filter(in);
        }

        public final Filter[] newArray(int size) {
            return new Filter[size];
        }
    };
}
