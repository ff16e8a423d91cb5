package com.brirora.android.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class Blur {

    /** What a view shows, shrunk to a quarter and blurred; null when the view has no size yet. */
    public static Bitmap blurView(Activity activity, View view, int radius) {
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        Bitmap small = ImageUtils.getScaledBitmap(bitmap,
                Math.max(1, bitmap.getWidth() / 4), Math.max(1, bitmap.getHeight() / 4));
        return fastblur(activity, small, radius);
    }

    /**
     * A blurred copy of the bitmap: a box blur of the given radius run twice over the rows and
     * the columns, which comes close to a gaussian blur.
     */
    public static Bitmap fastblur(Context context, Bitmap source, int radius) {
        Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        int[] buffer = new int[Math.max(width, height)];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int pass = 0; pass < 2; pass++) {
            for (int y = 0; y < height; y++) {
                boxBlur(pixels, y * width, 1, width, radius, buffer);
            }
            for (int x = 0; x < width; x++) {
                boxBlur(pixels, x, width, height, radius, buffer);
            }
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /** Averages each of count pixels (from start, step apart) with its neighbours within radius. */
    private static void boxBlur(int[] pixels, int start, int step, int count, int radius,
            int[] buffer) {
        long a = 0, r = 0, g = 0, b = 0;
        int window = 0;
        // the window around the first pixel: pixels 0..radius
        for (int i = 0; i <= radius && i < count; i++) {
            int p = pixels[start + i * step];
            a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
            window++;
        }
        for (int i = 0; i < count; i++) {
            buffer[i] = (int) ((a / window) << 24 | (r / window) << 16 | (g / window) << 8 | (b / window));
            int out = i - radius;
            if (out >= 0) {
                int p = pixels[start + out * step];
                a -= p >>> 24; r -= (p >> 16) & 0xff; g -= (p >> 8) & 0xff; b -= p & 0xff;
                window--;
            }
            int in = i + radius + 1;
            if (in < count) {
                int p = pixels[start + in * step];
                a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
                window++;
            }
        }
        for (int i = 0; i < count; i++) {
            pixels[start + i * step] = buffer[i];
        }
    }
}
