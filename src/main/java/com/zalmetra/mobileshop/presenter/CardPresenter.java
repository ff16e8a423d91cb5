/*
 * Loads one card page by its id through PageCard.index and keeps its parts in public fields for
 * the page to read after a success. onApiSuccess takes the reply's data object, overwrites the
 * title and both button flags, rebuilds the share info and refills both lists in place, so each
 * reply fully replaces the page loaded before it.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.CardItem;
import com.zalmetra.mobileshop.protocol.entity.DiscoverGraphicItem;
import com.zalmetra.mobileshop.protocol.entity.SHARE;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A card page (PageCard.index): its title and top-bar buttons, its tabs (each tab is a card page
 * of its own) and the blocks of text and pictures it shows.
 */
public class CardPresenter extends BasePresenter {

    public static final String CMD_CARD = "PageCard.index";

    public String title;
    public boolean showCart;
    public boolean showShare;
    public SHARE shareInfo;
    public final List<CardItem> cardItems = new ArrayList<>();
    public final List<DiscoverGraphicItem> items = new ArrayList<>();

    public CardPresenter(Context context) {
        super(context);
    }

    public void loadCard(String cardId) {
        run(CMD_CARD, "card_id", cardId);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        JSONObject data = request.dataObject();
        title = data.optString("title");
        // A flag turns on only when the value is 1; a missing key reads as 0 and leaves the button
        // hidden.
        showCart = data.optInt("show_cart") == 1;
        showShare = data.optInt("show_share") == 1;
        // Reset first so that a page without a share object does not keep the share info of a page
        // loaded earlier.
        shareInfo = null;
        if (data.optJSONObject("share") != null) {
            shareInfo = new SHARE();
            shareInfo.fromJson(data.optJSONObject("share"));
        }
        // The final lists are cleared and refilled rather than replaced, so views holding them see
        // the new contents; a missing array leaves a list empty.
        cardItems.clear();
        JSONArray array = data.optJSONArray("pages");
        for (int i = 0; array != null && i < array.length(); i++) {
            CardItem item = new CardItem();
            item.fromJson(array.getJSONObject(i));
            cardItems.add(item);
        }
        items.clear();
        array = data.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            DiscoverGraphicItem item = new DiscoverGraphicItem();
            item.fromJson(array.getJSONObject(i));
            items.add(item);
        }
    }
}
