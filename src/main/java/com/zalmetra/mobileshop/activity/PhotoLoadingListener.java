package com.zalmetra.mobileshop.activity;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image loader callback for the photo pages.
 */
final class PhotoLoadingListener implements
		ImageLoadingListener {

	private GoodsPhotoActivity photoActivity;

	@Override
	public void a(String imageUri, View view) {
	}

	@Override
	public void onLoadingComplete(String imageUri, View view,
			Bitmap loadedImage) {
		// Refresh the attacher once the image is in place
		PhotoViewAttacher vat;
		// Present only on views that had a PhotoViewAttacher stored as their tag. Any other view
		// gives null and is skipped.
		vat = (PhotoViewAttacher) view.getTag();
		if (vat != null) {
			vat.d();
		}
	}

	@Override
	public void b() {
	}

	@Override
	public void c() {
	}
}
