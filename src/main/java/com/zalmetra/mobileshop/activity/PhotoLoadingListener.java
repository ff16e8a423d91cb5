/*
 * Image-loading callback for the gallery pages. When an image finishes loading, it takes the
 * PhotoViewAttacher that GoodsPhotoActivity stored in the view's tag and calls update(), so
 * zooming works on the new bitmap. The other callbacks do nothing.
 */
package com.zalmetra.mobileshop.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

final class PhotoLoadingListener implements
		ImageLoadingListener {

	private GoodsPhotoActivity photoActivity;

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Refresh the attacher once the image is in place
		PhotoViewAttacher vat;
		vat = (PhotoViewAttacher) view.getTag();
		// Views without an attacher in their tag are skipped.
		if (vat != null) {
			vat.update();
		}
	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {
	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
	}
}
