package com.brirora.android.utils;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Answer of an APIClient request as text. A 2xx status goes to onSuccess, anything else (and a
 * request that fails to connect) to onFailure. Both do nothing unless overridden; the callbacks
 * run on the thread that created the handler, normally the UI thread.
 */
public class APIClientResponseHandler extends TextHttpResponseHandler {

    public void onSuccess(int statusCode, String content) {
    }

    public void onFailure(Throwable error, String content) {
        Log.w("APIClient", "request failed : " + (error == null ? "" : error.getMessage()));
    }

    @Override
    public final void onSuccess(int statusCode, Header[] headers, String responseString) {
        onSuccess(statusCode, responseString);
    }

    @Override
    public final void onFailure(int statusCode, Header[] headers, String responseString,
            Throwable throwable) {
        onFailure(throwable, responseString);
    }
}
