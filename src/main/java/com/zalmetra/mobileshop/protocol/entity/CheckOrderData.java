package com.zalmetra.mobileshop.protocol.entity;

import com.zalmetra.mobileshop.protocol.entity.cart.CartGoods;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The order as the server checked it before it is placed (Order.check for cart goods,
 * Order.purchaseConfirmation for one goods bought at once): goods, the default or chosen
 * address, the payment methods, the user's coupons with whether each fits this order, and the
 * amounts.
 */
public class CheckOrderData {
    public ArrayList<CartGoods> goodsList = new ArrayList<>();
    /** null when the user has no address yet */
    public ADDRESS address;
    public ArrayList<PAYMENT> payments = new ArrayList<>();
    public ArrayList<BONUS> bonusList = new ArrayList<>();
    public OrderInfo orderInfo = new OrderInfo();
    public PriceInfo priceInfo = new PriceInfo();

    /**
     * Amounts and tips of the order. Money is in yuan, as the server formats it ("89.00").
     */
    public static class OrderInfo {
        public String goodsAmount;
        public String bonusTips;
        /** points that pay for this order when the user turns points on, and their value */
        public int integral;
        public String integralMoney;
        public String integralTips;
        /** all points of the user */
        public int availableIntegral;
        public String shippingFee;
        public String shippingTag;
        public boolean freeShipping;
        /** in grams */
        public int weight;
        public String orderAmount;

        void fromJson(JSONObject json) {
            goodsAmount = json.optString("goods_amount");
            bonusTips = json.optString("bonus_tips");
            integral = json.optInt("integral");
            integralMoney = json.optString("integral_money");
            integralTips = json.optString("integral_tips");
            availableIntegral = json.optInt("available_integral");
            shippingFee = json.optString("shipping_fee");
            shippingTag = json.optString("shipping_tag");
            freeShipping = json.optInt("free_shipping") == 1;
            weight = json.optInt("weight");
            orderAmount = json.optString("order_amount");
        }
    }

    /**
     * The tax and the total to pay.
     */
    public static class PriceInfo {
        public String tax;
        public String taxTag;
        public boolean taxWaived;
        public String total;

        void fromJson(JSONObject json) {
            tax = json.optString("tax");
            taxTag = json.optString("tax_tag");
            taxWaived = json.optInt("tax_waived") == 1;
            total = json.optString("total");
        }
    }

    public void fromJson(JSONObject json) {
        if (json == null) {
            return;
        }
        goodsList.clear();
        JSONArray goodsArray = json.optJSONArray("goods_list");
        for (int i = 0; goodsArray != null && i < goodsArray.length(); i++) {
            CartGoods goods = new CartGoods();
            goods.fromJson(goodsArray.optJSONObject(i));
            goodsList.add(goods);
        }
        JSONObject addressJson = json.optJSONObject("address");
        if (addressJson != null) {
            address = new ADDRESS();
            address.fromJson(addressJson);
        } else {
            address = null;
        }
        payments.clear();
        JSONArray payArray = json.optJSONArray("payments");
        for (int i = 0; payArray != null && i < payArray.length(); i++) {
            PAYMENT payment = new PAYMENT();
            payment.fromJson(payArray.optJSONObject(i));
            payments.add(payment);
        }
        bonusList.clear();
        JSONArray bonusArray = json.optJSONArray("bonus_list");
        for (int i = 0; bonusArray != null && i < bonusArray.length(); i++) {
            BONUS bonus = new BONUS();
            bonus.fromJson(bonusArray.optJSONObject(i));
            bonusList.add(bonus);
        }
        JSONObject orderJson = json.optJSONObject("order_info");
        orderInfo.fromJson(orderJson == null ? new JSONObject() : orderJson);
        JSONObject priceJson = json.optJSONObject("price_info");
        priceInfo.fromJson(priceJson == null ? new JSONObject() : priceJson);
    }
}
