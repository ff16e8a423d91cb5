/*
 * Gives a ViewPager one SimpleDraweeView per PHOTO, made when the pager asks for a page and
 * removed when the pager lets it go. The page object is the view itself, which isViewFromObject
 * compares by identity.
 */
package com.zalmetra.mobileshop.adapter;

import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.mobileshop.protocol.entity.PHOTO;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a goods, one page each; a tap is reported as onItemClick(0, page).
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<PHOTO> photos = new ArrayList<>();
    private GoodsClickListener listener;

    public void setOnItemClickListener(GoodsClickListener listener) {
        this.listener = listener;
    }

    public void setPhotos(List<PHOTO> photos) {
        // Keeps the caller's list, not a copy, so later changes to it show after the next
        // notifyDataSetChanged.
        this.photos = photos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        SimpleDraweeView image = new SimpleDraweeView(container.getContext());
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setImageURI(Uri.parse(photos.get(position).url));
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // position is the page's index when it was created, captured through the final
                    // parameter.
                    listener.onItemClick(0, position);
                }
            }
        });
        container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone on notifyDataSetChanged, so the pager rebuilds all pages from
        // the current photos instead of keeping the old images.
        return POSITION_NONE;
    }
}
