package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * Puts goods into the cart (Cart.add). The cart's piece count is kept in {@link #cartCount};
 * a change is posted as BusEvent type 0, which the cart badges listen to.
 */
public class ApiService extends BasePresenter {

    public static final String CMD_ADD_CART = "Cart.add";

    /** pieces in the user's cart, as the server last said */
    public static int cartCount;

    public ApiService(Context context) {
        super(context);
    }

    /**
     * @param goodsId the goods, or the SKU when the goods has options
     */
    public void addToCart(String goodsId, int count) {
        run(CMD_ADD_CART, "goods_id", goodsId, "number", count);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        if (data != null && data.has("cart_count")) {
            cartCount = data.getInt("cart_count");
            EventBus.getDefault().post(new BusEvent(0));
        }
    }
}
