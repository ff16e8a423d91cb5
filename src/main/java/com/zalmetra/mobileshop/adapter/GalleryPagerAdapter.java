/*
 * Pages a fixed set of three tutorial images in a ViewPager. Each page is inflated when the pager
 * asks for it, added to the container and returned as its own key, so isViewFromObject compares by
 * identity and destroyItem removes that same view. Only the last page shows the start button,
 * which ends the tutorial through the listener if one is set.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalmetra.mobileshop.R;

/**
 * The pages of the tutorial gallery; the last page's button ends the tutorial.
 */
public class GalleryPagerAdapter extends PagerAdapter {

    /**
     * The page count comes from this array's length, so adding a drawable here adds a page.
     */
    private static final int[] PAGES = {R.drawable.gallery_tutorial_1, R.drawable.gallery_tutorial_2,
            R.drawable.gallery_tutorial_3};

    private final LayoutInflater inflater;
    private OnTutorialListener tutorialListener;

    public interface OnTutorialListener {
        void onTutorialEnd();
    }

    public GalleryPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnTutorialListener(OnTutorialListener listener) {
        tutorialListener = listener;
    }

    @Override
    public int getCount() {
        return PAGES.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = inflater.inflate(R.layout.gallery_page_item, container, false);
        ((ImageView) page.findViewById(R.id.gallery_page_image)).setImageResource(PAGES[position]);
        View startView = page.findViewById(R.id.gallery_page_start);
        // With three pages only position 2 turns the button on; other pages keep whatever
        // visibility the layout gives it.
        if (position == PAGES.length - 1) {
            startView.setVisibility(View.VISIBLE);
            startView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tutorialListener != null) {
                        tutorialListener.onTutorialEnd();
                    }
                }
            });
        }
        // PagerAdapter requires the page to be added to the container here; the returned view is
        // the key later passed to isViewFromObject and destroyItem.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
