/*
 * Pages through a diary's images in a ViewPager, with a text indicator reading position/total.
 * setData copies the images into the view's own list, and the adapter reads that list for its page
 * count and for each page's data. The adapter keeps the pages it removes and hands them back out
 * for new positions, so a new cell is inflated only when none is waiting.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.framework.view.SquareRelativeLayout;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY_IMAGE;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class DiaryImageListView extends SquareRelativeLayout {
    List<DIARY_IMAGE> images = new ArrayList<>();
    TextView indicator;
    private ViewPager pager;
    private ImageAdapter adapter;

    public DiaryImageListView(Context context) {
        this(context, null);
    }

    public DiaryImageListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The layout must supply the pager and indicator ids. The adapter is attached before any data
     * arrives, so the pager starts with zero pages.
     */
    public DiaryImageListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(getContext(), R.layout.diary_image_list_view, this);
        pager = (ViewPager) findViewById(R.id.diary_image_list_viewpager);
        adapter = new ImageAdapter();
        pager.setAdapter(adapter);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, hence the +1: page index 2 of 5 images reads 3/5.
                indicator.setText(String.format(Locale.CHINA,"%d/%d", position + 1, images.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }



    private void reload(){
        inflate(getContext(), R.layout.diary_image_list_view, this);
        pager = (ViewPager) findViewById(R.id.diary_image_list_viewpager);
        adapter = new ImageAdapter();
        pager.setAdapter(adapter);
        indicator = (TextView) findViewById(R.id.indicator);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                indicator.setText(String.format(Locale.CHINA,"%d/%d", position + 1, images.size()));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Copies the images, so later changes to the caller's list don't reach the pager until setData
     * is called again.
     */
    public void setData(List<DIARY_IMAGE> images) {
        this.images.clear();
        this.images.addAll(images);
        // Because getItemPosition returns POSITION_NONE, this makes the pager drop and rebuild
        // every live page instead of keeping old bindings.
        adapter.notifyDataSetChanged();

        // An empty list leaves the indicator showing whatever text it had before.
        if(this.images.size() > 0) {
            pager.setCurrentItem(0, false);
            // Set here directly because moving to page 0 while already on it reports no selection
            // to the page listener.
            indicator.setText(String.format(Locale.CHINA,"%d/%d", 1, this.images.size()));
        }
    }

    public final class ImageAdapter extends PagerAdapter {
        /**
         * Pages removed by destroyItem wait here until instantiateItem needs a view again.
         */
        private LinkedList<DiaryImageView> recycledViews = new LinkedList<>();

        private void recycleView(DiaryImageView view) {
            recycledViews.add(view);
        }

        private DiaryImageView obtainView(ViewGroup container) {
            final DiaryImageView view;
            if (recycledViews.size() > 0) {
                // Reuses the most recently recycled cell first.
                view = recycledViews.removeLast();
            } else {
                view = (DiaryImageView) LayoutInflater.from(container.getContext()).inflate(R.layout.diary_image_list_cell, null);
                // The listener is attached only when a cell is inflated, and recycled cells keep
                // it; a tap on any image is passed on as a click on the whole list view.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        DiaryImageListView.this.callOnClick();
                    }
                });
            }
            return view;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, as returned by instantiateItem.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            DiaryImageView view = (DiaryImageView) object;
            container.removeView(view);
            recycleView(view);
        }

        @Override
        public int getCount() {
            return DiaryImageListView.this.images.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            DiaryImageView view = obtainView(container);

            // The cell is added first and then bound, so setData overwrites whatever a recycled
            // cell showed before.
            container.addView(view);
            view.setData(DiaryImageListView.this.images.get(position));
            return view;
        }
    }
}
