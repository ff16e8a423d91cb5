package com.zalmetra.mobileshop.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.cart.CartGoods;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * The user's cart. Every command (Cart.getList, Cart.update, Cart.select, Cart.delete) answers
 * the whole cart: its goods into {@link #goodsList}, the amount and count of the chosen goods and
 * goods to suggest. The count of pieces in the cart goes to {@link ApiService#cartCount}, and a
 * BusEvent of type 0 tells the cart badges.
 */
public class CartPresenter extends BasePresenter {

    public static final String CMD_LIST = "Cart.getList";
    public static final String CMD_UPDATE = "Cart.update";
    public static final String CMD_SELECT = "Cart.select";
    public static final String CMD_DELETE = "Cart.delete";

    public final ArrayList<CartGoods> goodsList = new ArrayList<>();
    public final List<SIMPLEGOODS> suggestGoods = new ArrayList<>();
    /** amount of the chosen goods */
    public String chosenAmount;
    /** pieces of the chosen goods */
    public int chosenCount;

    public CartPresenter(Context context) {
        super(context);
    }

    public void loadCart() {
        run(CMD_LIST);
    }

    public void updateCount(String cartId, int buyCount) {
        run(CMD_UPDATE, "cart_id", cartId, "buy_count", buyCount);
    }

    /**
     * Chooses (or leaves out) the cart items for checkout.
     */
    public void select(List<String> cartIds, boolean chosen) {
        run(CMD_SELECT, "cart_ids", TextUtils.join(",", cartIds), "is_choose", chosen ? 1 : 0);
    }

    public void delete(List<String> cartIds) {
        run(CMD_DELETE, "cart_ids", TextUtils.join(",", cartIds));
    }

    /**
     * The ids of the chosen items.
     */
    public ArrayList<String> getChosenIds() {
        ArrayList<String> ids = new ArrayList<>();
        for (CartGoods goods : goodsList) {
            if (goods.chosen) {
                ids.add(goods.cartId);
            }
        }
        return ids;
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        if (data == null) {
            return;
        }
        goodsList.clear();
        JSONArray array = data.optJSONArray("goods_list");
        for (int i = 0; array != null && i < array.length(); i++) {
            CartGoods goods = new CartGoods();
            goods.fromJson(array.getJSONObject(i));
            goodsList.add(goods);
        }
        suggestGoods.clear();
        array = data.optJSONArray("suggest_goods");
        for (int i = 0; array != null && i < array.length(); i++) {
            suggestGoods.add(new SIMPLEGOODS(array.getJSONObject(i)));
        }
        chosenAmount = data.optString("chosen_amount");
        chosenCount = data.optInt("chosen_count");
        ApiService.cartCount = data.optInt("cart_count");
        EventBus.getDefault().post(new BusEvent(0));
    }
}
