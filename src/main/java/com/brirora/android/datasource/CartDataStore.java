/*
 * Keeps one app-wide count of cart items. setContext resets the count to zero and, for a logged-in
 * user, fetches the server count. Every update broadcasts EVENT_UPDATE_CART_ITEM_COUNT so
 * listeners can re-read getItemCount.
 */
package com.brirora.android.datasource;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;

public class CartDataStore {

    private Context mContext;
    private static CartDataStore instance = new CartDataStore();
    private int mCount = 0;

    private CartDataStore() {
    }

    //Singleton
    public static CartDataStore getInstance() {
        return instance;
    }

    /**
     * Must run before updateItemCount, because the broadcast in updateItemCount uses this context.
     */
    public void setContext(Context context) {
        mContext = context;
        mCount = 0;
        restore();
    }

    public int getItemCount() {
        return mCount;
    }

    public void updateItemCount(int count) {
        if (mCount != count) mCount = count;
        // Broadcasts even when the count did not change.
        Notification.sendNotification(mContext, Notification.EVENT_UPDATE_CART_ITEM_COUNT);
    }

    public void restore() {
        if (UserData.getInstance().isLogin()) {
            APIClient.getNoCache("/cart/count", null, new APIClientResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String res) {
                    int count = 0;
                    // Only a plain digit string is parsed: "3" gives 3, while "" or "-1" leaves
                    // the count at 0.
                    if (!TextUtils.isEmpty(res) && TextUtils.isDigitsOnly(res)) count = Integer.parseInt(res);
                    Log.w("CartDataStore", "restore count(" + count + ") : " + res);
                    updateItemCount(count);
                }
            });
        }
    }

}
