package com.zalmetra.mobileshop.protocol.entity;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * A delivery address of the user, with the consignee's ID card (customs). Callers read the
 * consignee as name or consignee and the phone as mobile or phone; fromJson fills both names.
 * The ID card photos are kept by the server under a key and shown from their url.
 */
public class ADDRESS {
    public String id;
    public String name;
    public String consignee;
    public String mobile;
    public String phone;
    public String countryId;
    public String provinceId;
    public String cityId;
    public String districtId;
    public String countryName;
    public String provinceName;
    public String cityName;
    public String districtName;
    /** Street, building and room. */
    public String detail;
    public String idCardNum;
    public String frontImageKey;
    public String frontImageUrl;
    public String backImageKey;
    public String backImageUrl;
    /** The url of the front ID card photo; empty when the address has none. */
    public String idPhoto;
    public boolean isDefault;

    /**
     * The region ids an address form has chosen; null until chosen.
     */
    public static class Region {
        public String countryId;
        public String provinceId;
        public String cityId;
        public String districtId;
    }

    public ADDRESS() {}

    public ADDRESS(JSONObject json) {
        fromJson(json);
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        name = consignee = json.optString("consignee");
        mobile = phone = json.optString("mobile");
        countryId = json.optString("country_id");
        provinceId = json.optString("province_id");
        cityId = json.optString("city_id");
        districtId = json.optString("district_id");
        countryName = json.optString("country_name");
        provinceName = json.optString("province_name");
        cityName = json.optString("city_name");
        districtName = json.optString("district_name");
        detail = json.optString("address");
        idCardNum = json.optString("id_card");
        frontImageKey = json.optString("front_image_key");
        frontImageUrl = idPhoto = json.optString("front_image_url");
        backImageKey = json.optString("back_image_key");
        backImageUrl = json.optString("back_image_url");
        isDefault = json.optInt("is_default") == 1;
    }

    /** Country, province, city and district, as the region picker shows them: "中国 广东省 广州市 天河区". */
    public String getRegionText() {
        return join(" ", countryName, provinceName, cityName, districtName);
    }

    /** Province, city, district and street in one line, as a parcel label reads. */
    public String getFullAddress() {
        return join("", provinceName, cityName, districtName, detail);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                if (text.length() > 0) {
                    text.append(separator);
                }
                text.append(part);
            }
        }
        return text.toString();
    }
}
