/*
 * Full-screen dialog that pages through images loaded from URLs, with a page counter and a menu
 * overlay that fades in and out. showTouchGallery shows the dialog first, which runs onCreate and
 * binds the view fields. It then sets the count and the starting page, schedules the menu fade-in
 * and installs the adapter. Tapping an image calls switchShowMenu. mSwitching lets only one fade
 * run at a time, and mShowMenu flips only when a fade ends. The back key and closeTouchGallery
 * hide the views and dismiss the dialog.
 */
package com.brirora.android.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirora.android.R;

import java.util.List;

import ru.truba.touchgallery.GalleryWidget.GalleryViewPager;
import ru.truba.touchgallery.GalleryWidget.UrlPagerAdapter;
import ru.truba.touchgallery.TouchView.UrlTouchImageView;

public class TouchGalleryDialog extends Dialog {

    /**
     * Passed to the pager adapter as its context.
     */
    private Activity mContext;
    private RelativeLayout mMenuLayout;
    private LinearLayout mPageLayout;
    private TextView mPageNumber;
    private GalleryViewPager mViewPager;
    /**
     * Whether the menu is shown now. It changes only when a fade finishes.
     */
    private boolean mShowMenu;
    private int mGalleryCount;
    /**
     * True while a fade is running. Toggles requested during that time are dropped.
     */
    private boolean mSwitching;
    /**
     * Zero-based index of the page shown. Page selection and showTouchGallery both set it.
     */
    private int mCurrentIndex;

    public TouchGalleryDialog(Activity context) {
        super(context, R.style.Theme_PopUpDialog);
        this.mContext = context;
        // Returns true for every key, so all key events are consumed and back closes the gallery
        // through closeTouchGallery rather than cancelling. setCancelable(false) also blocks
        // cancelling.
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) closeTouchGallery();
                return true;
            }
        });
        this.mShowMenu = false;
        this.setCancelable(false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_touch_gallery);

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        RelativeLayout touchGalleryLayout = (RelativeLayout) this.findViewById(R.id.photo_browser);
        this.mMenuLayout = (RelativeLayout) touchGalleryLayout.findViewById(R.id.menu_layout);
        this.mPageLayout = (LinearLayout) touchGalleryLayout.findViewById(R.id.page_layout);
        this.mPageNumber = (TextView) touchGalleryLayout.findViewById(R.id.page_number);
        this.mViewPager = (GalleryViewPager) touchGalleryLayout.findViewById(R.id.photo_viewer);

        // Keeps up to three pages on each side of the current one, so nearby images are not
        // rebuilt when swiping back.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                mCurrentIndex = position;
                // Shows a 1-based position: index 2 of 5 images reads "3/5".
                mPageNumber.setText(String.format("%d/%d", mCurrentIndex + 1, mGalleryCount));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        TextView leftArrow = (TextView) touchGalleryLayout.findViewById(R.id.left_arrow);
        TextView rightArrow = (TextView) touchGalleryLayout.findViewById(R.id.right_arrow);
        // Both arrows are hidden, so swiping is the only way to move between pages.
        leftArrow.setVisibility(View.GONE);
        rightArrow.setVisibility(View.GONE);
    }

    public void showTouchGallery(String page, List<String> images) {
        // Must come before any use of the view fields, because the first show runs onCreate, which
        // binds them.
        this.show();

        // Made visible at full view alpha; the delayed fade keeps it transparent until it brings it
        // in.
        this.mMenuLayout.setAlpha(1);
        this.mMenuLayout.setVisibility(View.VISIBLE);

        this.mGalleryCount = images.size();
        // An empty list dismisses the dialog.
        if (this.mGalleryCount <= 0) closeTouchGallery();

        RNUrlPagerAdapter pagerAdapter = new RNUrlPagerAdapter(this.mContext, images);
        this.mCurrentIndex = 0;
        // Only a non-empty string of digits is used. For example, "2" opens the third image, and
        // anything else starts at index 0.
        if (!TextUtils.isEmpty(page) && TextUtils.isDigitsOnly(page))
            this.mCurrentIndex = Integer.parseInt(page);
        this.mPageNumber.setText(String.format("%d/%d", mCurrentIndex + 1, this.mGalleryCount));

        // Resetting both flags means the scheduled fade runs from alpha 0 to 1 after 200 ms. When
        // it ends, mShowMenu is true and the menu stays visible.
        this.mShowMenu = false;
        this.mSwitching = false;
        // The counter is shown only when there is more than one image.
        mPageLayout.setVisibility(this.mGalleryCount > 1 ? View.VISIBLE : View.GONE);
        switchShowMenu(200);

        this.mViewPager.setAdapter(pagerAdapter);
        this.mViewPager.setCurrentItem(this.mCurrentIndex);
        this.mViewPager.setVisibility(View.VISIBLE);
    }

    public void closeTouchGallery() {
        this.mMenuLayout.setVisibility(View.GONE);
        this.mViewPager.setVisibility(View.GONE);
        this.dismiss();
    }

    /**
     * Builds the fade from the current state. When shown (mShowMenu true) it animates 1 to 0, and
     * onAnimationEnd then sets mShowMenu false, alpha 0 and GONE. When hidden it does the reverse.
     */
    private void switchShowMenu(long delay) {
        if (!this.mSwitching) {
            this.mSwitching = true;
            AlphaAnimation alphaAnimation = new AlphaAnimation(this.mShowMenu ? 1 : 0, this.mShowMenu ? 0 : 1);
            alphaAnimation.setDuration(200);
            if (delay > 0) {
                alphaAnimation.setStartOffset(delay);
            }
            // fillAfter holds the last animated alpha until onAnimationEnd sets the view's own
            // alpha and visibility to match.
            alphaAnimation.setFillAfter(true);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mSwitching = false;
                    mShowMenu = !mShowMenu;
                    mMenuLayout.setAlpha(mShowMenu ? 1 : 0);
                    mMenuLayout.setVisibility(mShowMenu ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The animated alpha is applied on top of the view's own alpha. A layout left GONE at
            // alpha 0 after a fade-out would stay invisible during the fade-in, so it is reset
            // first.
            this.mMenuLayout.setAlpha(1);
            this.mMenuLayout.setVisibility(View.VISIBLE);
            this.mMenuLayout.startAnimation(alphaAnimation);
        }
    }

    /**
     * Adds tap handling to each page built by the base adapter.
     */
    private class RNUrlPagerAdapter extends UrlPagerAdapter {

        public RNUrlPagerAdapter(Context context, List<String> resources) {
            super(context, resources);
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            Object object = super.instantiateItem(collection, position);
            // Only UrlTouchImageView pages get the click listener. Other objects are returned
            // unchanged.
            if (object != null && object instanceof UrlTouchImageView) {
                View imageView = ((UrlTouchImageView) object).getImageView();
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A delay of 0 makes the tap toggle the menu at once.
                        switchShowMenu(0);
                    }
                });
            }
            return object;
        }
    }
}
