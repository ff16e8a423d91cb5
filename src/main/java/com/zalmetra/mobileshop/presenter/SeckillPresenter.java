/*
 * Loads the flash-sale sessions: load sends Seckill.getGroups and onApiSuccess rebuilds groups
 * from the reply's data array, one SeckillGroup per element.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.SeckillGroup;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Today's flash-sale (秒杀) sessions, in time order, each with its goods.
 */
public class SeckillPresenter extends BasePresenter {

    public static final String CMD_GROUPS = "Seckill.getGroups";

    public final ArrayList<SeckillGroup> groups = new ArrayList<>();

    public SeckillPresenter(Context context) {
        super(context);
    }

    public void load() {
        run(CMD_GROUPS);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        // Cleared first so a reload replaces the sessions instead of appending to them; a reply
        // with no array leaves the list empty.
        groups.clear();
        JSONArray array = request.dataArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            SeckillGroup group = new SeckillGroup();
            group.fromJson(array.getJSONObject(i));
            groups.add(group);
        }
    }
}
