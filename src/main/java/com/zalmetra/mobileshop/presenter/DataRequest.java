package com.zalmetra.mobileshop.presenter;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.DataCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A command whose reply goes to one {@link DataCallback}: {@link #onData} reads the reply's data
 * object and hands the results to the callback; a failure calls its onFailure.
 */
public abstract class DataRequest extends ApiRequest {

    private final DataCallback<?> callback;

    public DataRequest(String cmd, DataCallback<?> callback) {
        super(cmd);
        this.callback = callback;
    }

    /** The data of a successful reply ({} when it had none). */
    protected abstract void onData(JSONObject data) throws JSONException;

    @Override
    public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        JSONObject data = dataObject();
        onData(data == null ? new JSONObject() : data);
    }

    @Override
    public void onRequestError(String url, JSONObject json, AjaxStatus status) {
        callback.onFailure();
    }
}
