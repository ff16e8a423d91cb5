/*
 * Shows a horizontally paged banner carousel that wraps around, keeps a dot indicator in step with
 * the current banner, can advance itself on a timer, and sizes its height from an aspect ratio
 * attribute. With more than one banner the adapter adds an extra page before the first and after
 * the last, each showing the banner from the far end. When a swipe settles on one of these,
 * adjustPosition jumps without animation to the real page with the same image, so paging seems
 * endless. Page changes feed the indicator through toBannerIndex, and tapping a page reports the
 * matching BannerEntity to the click listener; nothing shows until setBanners is called.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.BannerEntity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BannerView extends RelativeLayout {

    /**
     * Delay before each automatic advance, counted from setBanners, from the last advance or from
     * the moment paging settles.
     */
    private static final int scrollIntervalMs = 7000;

    private boolean isAutoScroll = false;

    private List<BannerEntity> banners = new ArrayList<>();
    private OnBannerClickListener bannerListener;

    /**
     * Width divided by height; 0 leaves the height to normal measuring.
     */
    private float aspectRatio = 0;
    private ViewPager viewPager;
    private CircleIndicator indicator;
    private BannerPagerAdapter adapter;
    private ImageView triangleView;

    public BannerView(Context context) {
        this(context, null);
    }

    public void setIsAutoScroll(boolean isAutoScroll) {
        this.isAutoScroll = isAutoScroll;
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        inflate(getContext(), R.layout.module_banner, this);
        viewPager = (ViewPager) findViewById(R.id.module_banner_viewpager);
        adapter = new BannerPagerAdapter();
        viewPager.setAdapter(adapter);
        triangleView = (ImageView) findViewById(R.id.module_banner_triangle);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setFillColor(ContextCompat.getColor(getContext(), R.color.BgColorRed));
        indicator.setStrokeColor(ContextCompat.getColor(getContext(), R.color.BgColorRed));

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.BannerView);
        // Index 0 is the first attribute in the BannerView styleable; it defaults to 0 when
        // absent.
        aspectRatio = array.getFloat(0, 0);
        array.recycle();

        final BannerView bannerRef = BannerView.this;
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean pendingSelect = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only marks that a new page was chosen; the wrap-around jump waits for the idle
                // state below so it does not interrupt the running scroll.
                pendingSelect = true;

                position = bannerRef.adapter.toBannerIndex(position);
                indicator.setCurrentItem(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // 0 is the ViewPager idle state: once a drag or settle ends the timer restarts
                // from a full interval, and while scrolling it is cancelled so it does not fire
                // mid-swipe.
                if (state == 0) {
                    if (pendingSelect) {
                        bannerRef.adjustPosition(bannerRef.viewPager.getCurrentItem());
                        pendingSelect = false;
                    }
                    bannerRef.postDelayed(autoScrollRunnable, scrollIntervalMs);
                } else {
                    removeCallbacks(autoScrollRunnable);
                }
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMeasureSpec;
        if(aspectRatio > 0) {
            // With aspectRatio 2.0 and a width of 1080 px the height becomes exactly 540 px;
            // otherwise the parent's height spec passes through unchanged.
            height = (int) (width / aspectRatio);
            height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, height);
    }

    // Jumps from the extra page at either end to the matching real page.
    private void adjustPosition(int position) {
        // With 3 banners the pager has pages 0 to 4: landing on page 0, which shows banner 2,
        // jumps to page 3, and landing on page 4, which shows banner 0, jumps to page 1.
        int count = banners.size();
        if(position == 0) {
            viewPager.setCurrentItem(count, false);
        } else if(position == count + 1) {
            viewPager.setCurrentItem(1, false);
        }
    }

    public final boolean isDragging() {
        return viewPager.isFakeDragging();
    }

    public final void scrollToNext() {
        int currentPosition = viewPager.getCurrentItem() + 1;
        viewPager.setCurrentItem(currentPosition, true);
    }

    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself only while isAutoScroll is true, so clearing the flag ends the cycle
            // at the next run.
            if(isAutoScroll) {
                if (!isDragging()) {
                    scrollToNext();
                }
                postDelayed(autoScrollRunnable, scrollIntervalMs);
            }
        }
    };

    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag holds the banner index set in instantiateItem, so the extra end pages report
            // the banner they show.
            int position = (int)view.getTag();
            if(bannerListener != null) {
                bannerListener.onBannerClick(banners.get(position));
            }
        }
    };

    public void setBannerListener(OnBannerClickListener listener) {
        bannerListener = listener;
    }

    public void setBanners(List<BannerEntity> list) {
        banners = list;
        // With one banner or none the indicator is hidden and the adapter adds no extra pages.
        if(banners.size() > 1) {
            indicator.setCount(banners.size());
            indicator.setVisibility(VISIBLE);
        } else {
            indicator.setVisibility(GONE);
        }
        adapter.notifyDataSetChanged();
        // A limit of size + 2 keeps every page alive, both extra ones included, so wrapping does
        // not destroy and rebuild cells.
        viewPager.setOffscreenPageLimit(banners.size() + 2);
        indicator.requestLayout();

        if(banners.size() > 1) {
            // Starts on page 1, the first real banner, instead of the extra page 0.
            viewPager.setCurrentItem(1, false);
        }
        // Any pending advance is cleared before a fresh one is posted, so repeated calls do not
        // stack timers.
        removeCallbacks(autoScrollRunnable);
        if(isAutoScroll) {
            postDelayed(autoScrollRunnable, scrollIntervalMs);
        }
    }

    public void setTriangleIsShow(boolean isShow) {
        if(isShow) {
            triangleView.setVisibility(VISIBLE);
        } else {
            triangleView.setVisibility(GONE);
        }
    }

    public interface OnBannerClickListener {
        void onBannerClick(BannerEntity entity);
    }

    public final class BannerPagerAdapter extends PagerAdapter {
        private BannerView bannerView = BannerView.this;

        /**
         * Cells removed by destroyItem wait here and are reused by obtainCell before any new one
         * is inflated.
         */
        private LinkedList<SimpleDraweeView> recycledCells = new LinkedList<>();

        @Override
        public int getItemPosition(Object object) {
            // getChildCount here is the BannerView's own, which holds the inflated layout, so
            // every page is reported as changed and rebuilt on notifyDataSetChanged.
            return getChildCount() > 0 ? POSITION_NONE : super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            SimpleDraweeView cell = (SimpleDraweeView) object;
            container.removeView(cell);
            recycleCell(cell);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView cell = obtainCell(container);
            container.addView(cell);

            position = toBannerIndex(position);
            BannerEntity banner = bannerView.banners.get(position);
            if(!TextUtils.isEmpty(banner.imageUrl)) {
                cell.setImageURI(Uri.parse(banner.imageUrl));
            } else {
                // Clears a reused cell so it does not keep the previous banner's picture.
                cell.setImageURI((Uri) null);
            }
            cell.setTag((Integer)position);
            return cell;
        }

        @Override
        public int getCount() {
            int count = bannerView.banners.size();
            // 1 banner gives 1 page and 3 banners give 5, the two extras holding the wrap-around
            // copies.
            return count > 1 ? (2 + count) : count;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        private SimpleDraweeView obtainCell(ViewGroup container) {
            SimpleDraweeView cell;
            if(recycledCells.size() == 0) {
                cell = (SimpleDraweeView)LayoutInflater.from(container.getContext()).inflate(R.layout.module_banner_cell, null);
                // The click listener is set once at inflation; recycled cells keep it.
                cell.setOnClickListener(itemClickListener);
            } else {
                cell = recycledCells.removeLast();
            }
            return cell;
        }

        // Maps a pager position, with an extra page at each end, to a banner index.
        private int toBannerIndex(int position) {
            int count = bannerView.banners.size();
            // With 3 banners, pager positions 0 to 4 map to 2, 0, 1, 2, 0; with one banner and no
            // extra pages, position 0 maps to 0.
            if(position == 0) {
                position = count - 1;
            } else if(position == count + 1) {
                position = 0;
            } else {
                position = position - 1;
            }
            return position;
        }

        private void recycleCell(SimpleDraweeView cell) {
            recycledCells.add(cell);
        }
    }
}
