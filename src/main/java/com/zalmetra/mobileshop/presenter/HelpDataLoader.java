/*
 * Fetches the help topics with one request and rebuilds helpItems from each answer, turning every
 * element of the data array into a HelpItem.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the help topics (command Help.getList) into {@link #helpItems}.
 */
public class HelpDataLoader extends BasePresenter {

    public static final String CMD_LIST = "Help.getList";

    public final ArrayList<HelpItem> helpItems = new ArrayList<>();

    public HelpDataLoader(Context context) {
        super(context);
    }

    public void load() {
        run(CMD_LIST);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // Clearing first makes a reload replace the topics rather than append to them; a null data
        // array leaves the list empty.
        helpItems.clear();
        JSONArray array = request.dataArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            helpItems.add(new HelpItem(array.getJSONObject(i)));
        }
    }

    /**
     * One help topic: its title and the path of its page on the web host.
     */
    public static class HelpItem {
        public String id;
        public String title;
        public String path;

        HelpItem(JSONObject json) {
            // optString gives "" for a missing key, so an incomplete element still yields a
            // HelpItem.
            id = json.optString("id");
            title = json.optString("title");
            path = json.optString("path");
        }
    }
}
