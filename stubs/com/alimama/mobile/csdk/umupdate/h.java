// Stand-in for the chat intent builder h of the Alimama/Umeng SDK: keeps the user id and profile it is given and builds the intent that opens the chat.
package com.alimama.mobile.csdk.umupdate;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

public class h {
    /** Action of the intent that opens the customer chat. */
    public static final String ACTION_CHAT = "com.alimama.mobile.csdk.umupdate.CHAT";

    private final Context context;
    private String userId;
    private HashMap<String, String> userInfo = new HashMap<String, String>();

    public h(Context context) {
        this.context = context;
    }

    /** Sets the id the chat knows the user by. */
    public void a(String userId) {
        this.userId = userId;
    }

    /** Sets the profile fields shown to the agent (name, avatar, gender, tel, id). */
    public void a(HashMap<String, String> userInfo) {
        this.userInfo = userInfo == null ? new HashMap<String, String>() : new HashMap<String, String>(userInfo);
    }

    /** The intent that opens the chat, with the user id and profile as extras. */
    public Intent a() {
        Intent intent = new Intent(ACTION_CHAT);
        intent.setPackage(context.getPackageName());
        intent.putExtra("user_id", userId);
        intent.putExtra("user_info", userInfo);
        return intent;
    }
}
