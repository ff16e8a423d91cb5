package com.zalmetra.mobileshop.protocol.entity;

import org.json.JSONObject;

/**
 * A message about goods (price drop, sale): its text and link (url), and the goods it is about.
 */
public class GoodsMessage {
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
     * The goods of a message: it opens (url) only while on sale and in stock.
     */
    public static class Goods {
        public String name;
        public String image;
        public String price;
        public int stock;
        public boolean onSale;
        public String url;

        public void fromJson(JSONObject json) {
            if (json == null) {
                return;
            }
            name = json.optString("goods_name");
            image = json.optString("image");
            price = json.optString("price");
            stock = json.optInt("stock");
            onSale = json.optInt("on_sale") == 1;
            url = json.optString("url");
        }
    }
}
