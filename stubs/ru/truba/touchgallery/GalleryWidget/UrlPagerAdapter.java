// Stand-in for TouchGallery's UrlPagerAdapter: one page per image URL, each a UrlTouchImageView that loads its image.
package ru.truba.touchgallery.GalleryWidget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import ru.truba.touchgallery.TouchView.UrlTouchImageView;

/**
 * Unlike TouchGallery's adapter, no setPrimaryItem override tells GalleryViewPager which page is
 * showing, so the pager has no current view to zoom.
 */
public class UrlPagerAdapter extends PagerAdapter {

    protected final Context mContext;
    protected final List<String> mResources;

    public UrlPagerAdapter(Context context, List<String> resources) {
        mContext = context;
        mResources = resources;
    }

    @Override
    public int getCount() {
        return mResources == null ? 0 : mResources.size();
    }

    /** Returns the page's UrlTouchImageView, already added to the collection. */
    @Override
    public Object instantiateItem(ViewGroup collection, int position) {
        UrlTouchImageView page = new UrlTouchImageView(mContext);
        page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        page.setUrl(mResources.get(position));
        collection.addView(page, 0);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
