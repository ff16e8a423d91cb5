/*
 * Holds a goods as its detail page shows it and fills it from the server's JSON. fromJson first
 * lets SIMPLEGOODS.fromJson read the list fields. It then reads the detail fields and rebuilds
 * each nested list, plus brand and shareInfo, from its own key, passing each element to that
 * type's fromJson or constructor. Every list is cleared, and brand and shareInfo are set to null,
 * before reading. Calling fromJson again on the same object therefore keeps nothing from an
 * earlier response.
 */
package com.zalmetra.mobileshop.protocol.entity;

import com.zalmetra.mobileshop.view.tagview.Tag;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A goods as its detail page shows it. brand here is the whole brand (the list field of the same
 * name holds only its name). desc names the goods' options (e.g. "颜色/尺码"), empty when it has
 * none; skuId is then the id to put into the cart. remainTime counts the seconds left of a
 * running promotion.
 */
public class GoodsDetail extends SIMPLEGOODS {
    /**
     * Always three entries; fromJson overwrites them in place instead of replacing the array.
     */
    public String[] names = new String[]{"", "", ""};
    public String desc;
    public String skuId;
    public String currentPrice;
    public long remainTime;
    public boolean preSale;
    public int buyLimit;
    public int limitType;
    public boolean signboard;
    public boolean onSale;
    public BRAND brand;
    public ArrayList<PHOTO> photos = new ArrayList<>();
    public ArrayList<Tag> saleTags = new ArrayList<>();
    public ArrayList<Tag> clickTags = new ArrayList<>();
    public ArrayList<DIARY> diaries = new ArrayList<>();
    public ArrayList<MAGAZINE> magazines = new ArrayList<>();
    public ArrayList<COMMENT> comments = new ArrayList<>();
    public int commentCount;
    public String commentUrl;
    public ArrayList<Article> articles = new ArrayList<>();
    public ArrayList<SIMPLEGOODS> suggestGoods = new ArrayList<>();
    public SHARE shareInfo;

    @Override
    public void fromJson(JSONObject json) {
        // A null json leaves every field as it was, including the inherited ones, because
        // super.fromJson is not reached.
        if (json == null) {
            return;
        }
        super.fromJson(json);
        // Copies the first three entries of "names". optString gives "" past the array's end, so
        // ["a","b"] yields {"a","b",""}, and any extra entries are dropped. With no array, all
        // three become "".
        JSONArray nameArray = json.optJSONArray("names");
        for (int i = 0; i < names.length; i++) {
            names[i] = nameArray == null ? "" : nameArray.optString(i);
        }
        desc = json.optString("desc");
        skuId = json.optString("sku_id");
        currentPrice = json.optString("current_price");
        remainTime = json.optLong("remain_time");
        // Flags arrive as ints and only 1 counts as true, so a missing key or a 2 reads as false.
        preSale = json.optInt("is_pre_sale") == 1;
        buyLimit = json.optInt("buy_limit");
        limitType = json.optInt("limit_type");
        signboard = json.optInt("is_signboard") == 1;
        onSale = json.optInt("is_on_sale") == 1;
        // Reset first so a response without "brand" doesn't keep the brand of an earlier call.
        brand = null;
        if (json.optJSONObject("brand") != null) {
            brand = new BRAND();
            brand.fromJson(json.optJSONObject("brand"));
        }
        photos.clear();
        JSONArray array = json.optJSONArray("photos");
        // The array != null test in the loop condition turns a missing key into an empty list. An
        // entry that isn't an object reaches PHOTO.fromJson as null and is still added, with its
        // fields unset.
        for (int i = 0; array != null && i < array.length(); i++) {
            PHOTO photo = new PHOTO();
            photo.fromJson(array.optJSONObject(i));
            photos.add(photo);
        }
        saleTags.clear();
        array = json.optJSONArray("sale_tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Sale tags are plain strings. Click tags below are objects: their title becomes the
            // Tag and their url is set on it.
            saleTags.add(new Tag(array.optString(i)));
        }
        clickTags.clear();
        array = json.optJSONArray("click_tags");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            Tag tag = new Tag(item.optString("title"));
            tag.url = item.optString("url");
            clickTags.add(tag);
        }
        diaries.clear();
        array = json.optJSONArray("diaries");
        for (int i = 0; array != null && i < array.length(); i++) {
            DIARY diary = new DIARY();
            diary.fromJson(array.optJSONObject(i));
            diaries.add(diary);
        }
        magazines.clear();
        array = json.optJSONArray("magazines");
        for (int i = 0; array != null && i < array.length(); i++) {
            MAGAZINE magazine = new MAGAZINE();
            magazine.fromJson(array.optJSONObject(i));
            magazines.add(magazine);
        }
        comments.clear();
        array = json.optJSONArray("comments");
        for (int i = 0; array != null && i < array.length(); i++) {
            COMMENT comment = new COMMENT();
            comment.fromJson(array.optJSONObject(i));
            comments.add(comment);
        }
        commentCount = json.optInt("comment_count");
        commentUrl = json.optString("comment_url");
        articles.clear();
        array = json.optJSONArray("articles");
        for (int i = 0; array != null && i < array.length(); i++) {
            Article article = new Article();
            article.fromJson(array.optJSONObject(i));
            articles.add(article);
        }
        suggestGoods.clear();
        array = json.optJSONArray("suggest_goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            // Suggested goods go through the SIMPLEGOODS constructor, which calls fromJson.
            suggestGoods.add(new SIMPLEGOODS(array.optJSONObject(i)));
        }
        // Reset for the same reason as brand.
        shareInfo = null;
        if (json.optJSONObject("share") != null) {
            shareInfo = new SHARE();
            shareInfo.fromJson(json.optJSONObject("share"));
        }
    }
}
