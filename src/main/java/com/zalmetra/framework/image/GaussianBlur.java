package com.zalmetra.framework.image;

import android.graphics.Bitmap;

/**
 * Blurs a picture for a backdrop: the picture is scaled down, then three box blurs in each
 * direction come close to a Gaussian blur.
 */
public class GaussianBlur {

	/** longest side of the blurred copy */
	private static final int MAX_SIZE = 200;
	private static final int RADIUS = 6;
	private static final int PASSES = 3;

	/**
	 * A blurred copy of the bitmap (the bitmap itself is left as it is), or null for null.
	 */
	public static Bitmap blur(Bitmap source) {
		if (source == null) {
			return null;
		}
		int width = source.getWidth();
		int height = source.getHeight();
		float scale = Math.min(1f, (float) MAX_SIZE / Math.max(width, height));
		width = Math.max(1, Math.round(width * scale));
		height = Math.max(1, Math.round(height * scale));
		Bitmap small = Bitmap.createScaledBitmap(source, width, height, true);

		int[] pixels = new int[width * height];
		small.getPixels(pixels, 0, width, 0, 0, width, height);
		int[] buffer = new int[pixels.length];
		for (int i = 0; i < PASSES; i++) {
			boxBlur(pixels, buffer, width, height, RADIUS, true);
			boxBlur(buffer, pixels, width, height, RADIUS, false);
		}

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		result.setPixels(pixels, 0, width, 0, 0, width, height);
		if (small != source) {
			small.recycle();
		}
		return result;
	}

	/**
	 * One box blur of radius r along rows (horizontal) or columns, from src into dst.
	 */
	private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
		int lines = horizontal ? height : width;
		int length = horizontal ? width : height;
		int window = r * 2 + 1;
		for (int line = 0; line < lines; line++) {
			int a = 0, red = 0, green = 0, blue = 0;
			// the window around the first pixel, edges repeated
			for (int i = -r; i <= r; i++) {
				int p = src[index(line, clamp(i, length), width, horizontal)];
				a += p >>> 24;
				red += (p >> 16) & 0xff;
				green += (p >> 8) & 0xff;
				blue += p & 0xff;
			}
			for (int i = 0; i < length; i++) {
				dst[index(line, i, width, horizontal)] = ((a / window) << 24) | ((red / window) << 16)
						| ((green / window) << 8) | (blue / window);
				int out = src[index(line, clamp(i - r, length), width, horizontal)];
				int in = src[index(line, clamp(i + r + 1, length), width, horizontal)];
				a += (in >>> 24) - (out >>> 24);
				red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
				green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
				blue += (in & 0xff) - (out & 0xff);
			}
		}
	}

	private static int index(int line, int i, int width, boolean horizontal) {
		return horizontal ? line * width + i : i * width + line;
	}

	private static int clamp(int i, int length) {
		return i < 0 ? 0 : (i >= length ? length - 1 : i);
	}
}
