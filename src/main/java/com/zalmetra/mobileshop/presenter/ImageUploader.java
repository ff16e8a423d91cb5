/*
 * Sends one file as the "file" param of an Upload.image request and reports the outcome to the
 * caller's UploadCallback, through either onUploadSuccess with the url or onUploadFailed.
 */
package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.callback.UploadCallback;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;

import org.json.JSONObject;

import java.io.File;

/**
 * Uploads one picture (command Upload.image); the callback gets its url on the server.
 */
public class ImageUploader extends BasePresenter {

    public ImageUploader(Context context) {
        super(context);
    }

    public void upload(final UploadCallback<String> callback, File file) {
        ApiRequest request = new ApiRequest("Upload.image") {
            @Override
            public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) {
                JSONObject data = dataObject();
                // An answer without a data object counts as a failed upload; otherwise a missing
                // "url" key reaches onUploadSuccess as "".
                if (data == null) {
                    callback.onUploadFailed();
                } else {
                    callback.onUploadSuccess(data.optString("url"));
                }
            }

            @Override
            public void onRequestError(String url, JSONObject json, AjaxStatus status) {
                // Any request error is reported as a failed upload, with no retry.
                callback.onUploadFailed();
            }
        };
        request.param("file", file);
        execute(request);
    }
}
