// Stand-in for Umeng feedback's FeedbackAgent: one local default conversation and the user's contact kept in the app's preferences; nothing is uploaded.
package com.umeng.fb;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class FeedbackAgent {
    private static final String PREFS = "feedback_agent";
    private static final String KEY_CONTACT = "contact";
    private static final String KEY_SYNCED_CONTACT = "synced_contact";

    private static final Conversation defaultConversation = new Conversation();

    private final SharedPreferences prefs;

    public FeedbackAgent(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public Conversation getDefaultConversation() {
        return defaultConversation;
    }

    /** The stored user info, or null when none was set yet. */
    public UserInfo getUserInfo() {
        String json = prefs.getString(KEY_CONTACT, null);
        if (json == null) {
            return null;
        }
        UserInfo user = new UserInfo();
        Map<String, String> contact = new HashMap<String, String>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                contact.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            return null;
        }
        user.setContact(contact);
        return user;
    }

    public void setUserInfo(UserInfo user) {
        Map<String, String> contact = user == null ? null : user.getContact();
        if (contact == null) {
            prefs.edit().remove(KEY_CONTACT).apply();
        } else {
            prefs.edit().putString(KEY_CONTACT, new JSONObject(contact).toString()).apply();
        }
    }

    /** "Uploads" the stored user info: keeps it as the synced copy. Always succeeds. */
    public boolean updateUserInfo() {
        prefs.edit().putString(KEY_SYNCED_CONTACT, prefs.getString(KEY_CONTACT, null)).apply();
        return true;
    }
}
