package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * Goods the user asked to be told about are in stock again: the message's text and link (url),
 * and the goods with whether it can be bought now.
 */
public class ArrivalMessage {
    public String id;
    public String title;
    public String content;
    public String url;
    public Goods goods = new Goods();

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        id = json.optString("id");
        title = json.optString("title");
        content = json.optString("content");
        url = json.optString("action");
        goods.fromJson(json.optJSONObject("goods"));
    }

    /**
     * The goods of an arrival notice; "buy" opens goodsUrl only when it can be bought and is in
     * stock.
     */
    public static class Goods {
        public String name;
        public String image;
        public String price;
        public int stock;
        public boolean canBuy;
        public String goodsUrl;

        public void fromJson(JSONObject json) {
            if (json == null) {
                return;
            }
            name = json.optString("goods_name");
            image = json.optString("image");
            price = json.optString("price");
            stock = json.optInt("stock");
            canBuy = json.optInt("on_sale") == 1;
            goodsUrl = json.optString("url");
        }
    }
}
