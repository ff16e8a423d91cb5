package com.zalmetra.mobileshop.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.zalmetra.mobileshop.ZalmetraApp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files of the photos the app takes, picks and crops, and the bitmaps read from them.
 */
public class ImagePathUtil {

    /** Photo files handed out in this run, so that each name is new even within a millisecond. */
    private static int sPhotoCount;

    /** A file in the app's picture folder, or null when the folder cannot be made. */
    public static File getPhotoFile(String name) {
        Context context = ZalmetraApp.getInstance();
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(context.getFilesDir(), "pictures");
        }
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return new File(dir, name);
    }

    /** A new JPEG file in the picture folder named after name, one of its own at each call. */
    public static File getPhotoFileRaw(String name) {
        return getPhotoFile(name + "_" + System.currentTimeMillis() + "_" + sPhotoCount++ + ".jpg");
    }

    /** An intent for the system crop screen writing a JPEG to dst. */
    public static Intent cropImageIntent(File src, File dst) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(src), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(dst));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        return intent;
    }

    /** Like cropImageIntent(src, dst) with the crop frame held at aspectX:aspectY. */
    public static Intent cropImageIntent(File src, File dst, int aspectX, int aspectY) {
        Intent intent = cropImageIntent(src, dst);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        return intent;
    }

    /**
     * The file path of a picked picture. A content Uri without a file behind it is copied into the
     * picture folder. Returns null when the picture cannot be read.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor;
        try {
            cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        } catch (IllegalArgumentException e) {
            // the provider has no DATA column
            cursor = null;
        }
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && cursor.getString(0) != null && new File(cursor.getString(0)).exists()) {
                    return cursor.getString(0);
                }
            } catch (IllegalArgumentException e) {
                // the provider has no DATA column
            } finally {
                cursor.close();
            }
        }
        File copy = getPhotoFile("picked_" + System.currentTimeMillis() + ".jpg");
        if (copy == null) {
            return null;
        }
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The picture of file scaled down by powers of two to about width x height; null if none. */
    public static Bitmap getBitmapFromFile(File file, int width, int height) {
        if (file == null || !file.exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        int sample = 1;
        while (width > 0 && height > 0
                && options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
    }

    public static boolean saveBitmapToFile(Bitmap bitmap, File file) {
        if (bitmap == null || file == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(file)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }
}
