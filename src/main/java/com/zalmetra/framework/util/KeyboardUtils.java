package com.zalmetra.framework.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;

import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.ZalmetraApp;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Soft keyboard and small device helpers.
 */
public class KeyboardUtils {

	/** longest side of a watermarked photo */
	private static final int WATERMARK_MAX_SIZE = 1600;

	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static void hideSoftInput(View view) {
		hideKeyboard(view);
	}

	/**
	 * Focuses the view and opens the keyboard on it.
	 */
	public static void showKeyboard(View view) {
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hands the session token to the shop's web pages: the cookie {@code sid} of the web host.
	 */
	public static void save(Context context, String token) {
		save(token);
	}

	public static void save(String token) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(AppConfig.PROTOCOL_HTTP + "://" + AppConfig.WEB_HOST, "sid=" + (token == null ? "" : token) + "; path=/");
		cookieManager.flush();
	}

	/**
	 * The app's version name, e.g. "2.3.0".
	 */
	public static String getAppVersion() {
		Context context = ZalmetraApp.getInstance();
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Writes a copy of the photo at srcPath to dstPath (JPEG) with text written across it, so the
	 * copy serves only the purpose the text names.
	 */
	public static void addWatermark(String srcPath, String dstPath, String text) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / sample > WATERMARK_MAX_SIZE) {
			sample *= 2;
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sample;
		options.inMutable = true;
		Bitmap photo = BitmapFactory.decodeFile(srcPath, options);
		if (photo == null) {
			return;
		}
		if (!photo.isMutable()) {
			Bitmap copy = photo.copy(Bitmap.Config.ARGB_8888, true);
			photo.recycle();
			photo = copy;
		}

		int width = photo.getWidth();
		int height = photo.getHeight();
		Canvas canvas = new Canvas(photo);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.argb(110, 255, 255, 255));
		paint.setShadowLayer(1, 1, 1, Color.argb(110, 0, 0, 0));
		paint.setTextSize(Math.max(16, Math.min(width, height) / 12f));
		float textWidth = paint.measureText(text);
		float step = paint.getTextSize() * 4;

		// the text in rows across the whole photo, turned by 30 degrees
		canvas.save();
		canvas.rotate(-30, width / 2f, height / 2f);
		int diagonal = (int) Math.sqrt((double) width * width + (double) height * height);
		for (float y = (height - diagonal) / 2f; y < (height + diagonal) / 2f; y += step) {
			for (float x = (width - diagonal) / 2f; x < (width + diagonal) / 2f; x += textWidth + step) {
				canvas.drawText(text, x, y, paint);
			}
		}
		canvas.restore();

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(dstPath);
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			photo.recycle();
		}
	}
}
