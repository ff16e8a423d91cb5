package com.zalmetra.mobileshop.util;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.zalmetra.framework.callback.UploadCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * Uploads a picked picture for a feedback reply. The handler gets, as msg.obj, the JSON text
 * {"url": url on the server, "chk": the reply's check id}.
 */
public class ImageUploader {

    /** Largest picture taken, in bytes. */
    private static final long MAX_SIZE = 5 * 1024 * 1024;

    /** Whether the picture can be read and is not too big. */
    public static boolean canUpload(Context context, Uri uri) {
        String path = ImagePathUtil.getPath(context, uri);
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.isFile() && file.length() > 0 && file.length() <= MAX_SIZE;
    }

    public static void upload(Context context, Uri uri, final String chk, final Handler handler) {
        File file = new File(ImagePathUtil.getPath(context, uri));
        new com.zalmetra.mobileshop.presenter.ImageUploader(context).upload(new UploadCallback<String>() {
            @Override
            public void onUploadSuccess(String... result) {
                try {
                    JSONObject reply = new JSONObject().put("url", result[0]).put("chk", chk);
                    handler.obtainMessage(0, reply.toString()).sendToTarget();
                } catch (JSONException e) {
                    onUploadFailed();
                }
            }

            @Override
            public void onUploadFailed() {
                ToastUtils.show(context, "图片上传失败");
            }
        }, file);
    }
}
