/*
 * Sends in-app events as local broadcasts. Each event is an Intent with action ACTION_NAME whose
 * "event" extra holds one of the EVENT_ constants, plus optional string extras. Receivers
 * registered for ACTION_NAME tell events apart by that extra, and LocalBroadcastManager keeps the
 * broadcasts inside the app process.
 */
package com.brirora.android.datasource;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.Map;

public class Notification {

    public static final String ACTION_NAME = "app-notification";

    /**
     * Extra key under which the event name travels; receivers read it to tell one event from
     * another.
     */
    public static final String EVENT_NAME = "event";

    public static final String EVENT_DOCUMENT_READY = "document_ready";
    public static final String EVENT_DIALOG_LOADING = "loading";
    public static final String EVENT_DIALOG_HIDE = "hide";
    public static final String EVENT_SHOW_MESSAGE = "show_message";
    public static final String EVENT_CONFIRM_DEFAULT_DIALOG = "confirm_default_dialog";
    public static final String EVENT_CONFIRM_CUSTOM_DIALOG = "confirm_custom_dialog";
    public static final String EVENT_CLOSE_ACTIVITY = "close_activity";
    public static final String EVENT_CLOSE_ALL = "close_all";
    public static final String EVENT_SAVE_IMAGE = "save_image";
    public static final String EVENT_PINGPP_PAY = "pingpp_pay";
    public static final String EVENT_AUTHENTICATED = "authenticated";
    public static final String EVENT_UPDATE_UNREAD_COUNT = "update_unread_count";
    public static final String EVENT_UPDATE_CART_ITEM_COUNT = "update_cart_item_count";
    public static final String EVENT_ADD_CART_ITEM = "add_cart_item";
    public static final String EVENT_EDIT_ACTION = "edit_action";
    public static final String EVENT_SHARE = "share";
    public static final String EVENT_AUTH_TOKEN = "auth_token";
    public static final String EVENT_ACTION = "action";
    public static final String EVENT_ACTION_WECHAT_LOGIN = "wechat_login";
    public static final String EVENT_ACTION_WEIBO_LOGIN = "weibo_login";
    public static final String EVENT_ACTION_PHONE_LOGIN = "phone_login";
    public static final String EVENT_ACTION_WECHAT_AUTH = "wechat_auth";
    public static final String EVENT_AUTH = "auth";

    /**
     * Same as the three-argument form, with no extra data.
     */
    public static void sendNotification(Context context, String event) {
        sendNotification(context, event, null);
    }

    public static void sendNotification(Context context, String event, Map<String, String> userInfo) {
        Intent _intent = new Intent(ACTION_NAME);
        _intent.putExtra(EVENT_NAME, event);
        // User entries are written after the event name, so a key equal to "event" would replace
        // it; a null map adds nothing.
        if (userInfo != null) {
            for (String key : userInfo.keySet()) {
                _intent.putExtra(key, userInfo.get(key));
            }
        }
        // The context only locates the LocalBroadcastManager instance, and the broadcast reaches
        // only receivers registered with that same manager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(_intent);
    }
}
