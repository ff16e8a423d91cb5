/*
 * Bitmap helpers. Blur and ImageUploader shrink pictures through getScaledBitmap. The one-argument
 * rounding overload picks a radius of half the shorter side and hands off to the radius overload.
 * That overload draws a rounded-rectangle mask, then composites the source into it. saveToGallery
 * writes a JPEG into the public Pictures folder and then asks the media scanner to index it.
 */
package com.brirora.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

    /**
     * Filtering is on for smoother scaling. createScaledBitmap rejects a width or height of 0 or
     * less, which is why callers clamp with Math.max(1, ...).
     */
    public static Bitmap getScaledBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /** The bitmap cut to a circle (round ends for a non-square one); null stays null. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // Half the shorter side: 100x60 gives a radius of 30, so the 60-pixel sides become
        // semicircles, and a square becomes a circle.
        return getRoundedCornerBitmap(bitmap,
                Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f);
    }

    /** A copy of the bitmap with its corners rounded by radius pixels. */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float radius) {
        // A fresh ARGB_8888 bitmap, so the area outside the corners can stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        // The mask is drawn opaque; only its alpha matters for the next step.
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps source pixels only where the mask has alpha, dropping everything outside
        // the rounded rectangle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Writes the bitmap as a JPEG into the public Pictures folder under fileName and tells the
     * media scanner, so the gallery shows it.
     */
    public static void saveToGallery(String fileName, Bitmap bitmap, Activity activity) {
        // ".jpg" is added unless the name already ends in .jpg or .jpeg, in any case: "photo"
        // becomes "photo.jpg", "A.JPG" is kept. A file of the same name is overwritten.
        String name = fileName.toLowerCase().matches(".*\\.(jpg|jpeg)$") ? fileName : fileName + ".jpg";
        File directory = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_PICTURES);
        // The result of mkdirs is not checked; a folder that cannot be made shows up when the
        // stream is opened below, as an IOException.
        directory.mkdirs();
        File file = new File(directory, name);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (IOException e) {
            Log.e("ImageUtils", "cannot save " + file + " : " + e.getMessage());
            // Returning skips the scanner broadcast for a file that was not written; the finally
            // block still closes the stream.
            return;
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
        }
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }
}
