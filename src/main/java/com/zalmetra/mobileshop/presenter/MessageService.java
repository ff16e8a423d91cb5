package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.mobileshop.protocol.entity.PushSettingItem;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's push settings: which kinds of notification are pushed (command
 * Message.getPushSetting, into {@link #pushSettingList}) and turning one on or off
 * (Message.setPushSetting). The listeners tell the two apart with {@link #getApiName(String)}.
 */
public class MessageService extends BasePresenter {

    public static final String CMD_GET_PUSH_SETTING = "Message.getPushSetting";
    public static final String CMD_SET_PUSH_SETTING = "Message.setPushSetting";

    public List<PushSettingItem> pushSettingList;

    public MessageService(Context context) {
        super(context);
    }

    /**
     * @param showLoading whether a loading dialog covers the screen while it loads
     */
    public void loadPushSetting(boolean showLoading) {
        execute(new ApiRequest(CMD_GET_PUSH_SETTING), showLoading);
    }

    /**
     * @param state 1 on, 0 off
     */
    public void setPushSetting(String id, int state) {
        run(CMD_SET_PUSH_SETTING, "id", id, "state", state);
    }

    @Override
    protected void onApiSuccess(ApiRequest request) throws JSONException {
        if (!CMD_GET_PUSH_SETTING.equals(request.cmd)) {
            return;
        }
        List<PushSettingItem> list = new ArrayList<>();
        JSONArray array = request.dataArray();
        for (int i = 0; array != null && i < array.length(); i++) {
            PushSettingItem item = new PushSettingItem();
            item.fromJson(array.getJSONObject(i));
            list.add(item);
        }
        pushSettingList = list;
    }
}
