/*
 * Shows a swipeable, zoomable gallery of the PHOTO list passed in the "photos" extra, opening at
 * the page given by the "position" extra. loadPhotos inflates one ImageView per photo and stores a
 * PhotoViewAttacher in each view's tag. It then starts loading each image with a shared
 * PhotoLoadingListener, which refreshes that attacher once the bitmap arrives.
 */
package com.zalmetra.mobileshop.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.external.viewpagerindicator.CirclePageIndicator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.PhotoPagerAdapter2;
import com.zalmetra.mobileshop.protocol.entity.PHOTO;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * 商品图片浏览
 */
public class GoodsPhotoActivity extends BaseActivity {
	private CirclePageIndicator indicator;
	private ArrayList<View> photoViews;
	private PhotoPagerAdapter2 adapter;
	/**
	 * One listener instance serves every page; it finds each page's attacher through the view tag.
	 */
	private ImageLoadingListener imageLoadingListener = new PhotoLoadingListener();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.product_photo);
		int currentItem = getIntent().getIntExtra("position", 0);
		photoViews = new ArrayList<View>();
		adapter = new PhotoPagerAdapter2(photoViews);
		final GoodsPhotoActivity photoActivity = this;
		findViewById(R.id.top_view_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						photoActivity.finish();
					}
				});
		ViewPager pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(adapter);

		indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(pager);
		// Pages are built before setCurrentItem, so the requested position has a page to select.
		loadPhotos();

		pager.setCurrentItem(currentItem);

	}

	private void loadPhotos() {
		ArrayList<PHOTO> photos = getIntent().getParcelableArrayListExtra(
				"photos");
		// A missing photos extra closes the screen. An empty list leaves the pager empty and hides
		// the indicator.
		if (photos == null) {
			this.finish();
		} else {
			if(photos.size() > 0){
				photoViews.clear();
				for(int i =0;i< photos.size();i++){
					PHOTO photo = photos.get(i);
					ImageView productPhotoBannerCell = (ImageView)LayoutInflater.from(this).inflate(R.layout.product_photo_banner_cell, null);
					productPhotoBannerCell.setBackgroundResource(R.drawable.default_image);
					
					ImageLoader iml = ImageLoader.getInstance();
					iml.displayImage(photo.url, productPhotoBannerCell, imageLoadingListener);
					PhotoViewAttacher photoViewAttacher = new PhotoViewAttacher(
							productPhotoBannerCell);
					// PhotoLoadingListener uses this tag to find the attacher after the image
					// loads.
					productPhotoBannerCell.setTag(photoViewAttacher);
					
					photoViews.add(productPhotoBannerCell);
				}
				
				indicator.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
			}
			// With zero or one photo the page indicator is hidden.
			if(photos.size() <= 1){
				indicator.setVisibility(View.GONE);
			}
		}
	}	
}
