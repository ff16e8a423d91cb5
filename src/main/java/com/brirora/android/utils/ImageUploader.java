package com.brirora.android.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads pictures. It blocks, so call it off the UI thread.
 */
public class ImageUploader {

    private static final String LOG_TAG = "ImageUploader";

    /**
     * Shrinks the picture to at most maxWidth pixels wide, sends it as the user's avatar and
     * returns the server's answer ({"id": ..., "avatarUrl": "<path>"}); null when the file cannot
     * be read or the upload fails.
     */
    public static JSONObject uploadAvatar(File file, int maxWidth) {
        byte[] jpeg = toJpeg(file, maxWidth);
        if (jpeg == null) {
            return null;
        }
        RequestParams params = new RequestParams();
        params.put("avatar", new ByteArrayInputStream(jpeg), file.getName(), "image/jpeg");
        String response = APIClient.postSync("/me/avatar", params);
        if (response == null) {
            return null;
        }
        try {
            return new JSONObject(response);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "bad avatar answer : " + response);
            return null;
        }
    }

    private static byte[] toJpeg(File file, int maxWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Decode at the largest power-of-two reduction that stays at least maxWidth wide.
        int sampleSize = 1;
        while (maxWidth > 0 && options.outWidth / (sampleSize * 2) >= maxWidth) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
        if (bitmap == null) {
            return null;
        }
        if (maxWidth > 0 && bitmap.getWidth() > maxWidth) {
            bitmap = ImageUtils.getScaledBitmap(bitmap, maxWidth,
                    Math.max(1, bitmap.getHeight() * maxWidth / bitmap.getWidth()));
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream);
        return outputStream.toByteArray();
    }
}
