/*
 * Shows a three-page swipeable intro, optionally after a splash image, before opening the root
 * activity. onCreate builds the pages and pager, then after a delay startIntroIfNeed either
 * reveals the pager or leaves at once, based on the stored "INTRO_LOADED" flag and the "init"
 * extra. The adapter stores each inflated layout in its IntroData, which animateIntroImage polls
 * for before sliding and fading that page's image in once. mPosition, updated on page selection,
 * is shared by the buttons, the animation and clearAnimatedFlag.
 */
package com.brirora.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.view.SmoothViewPager;

import java.util.ArrayList;

public class SplashActivity extends Activity implements ViewPager.OnPageChangeListener {
	private SmoothViewPager						mViewPager;
	private LinearLayout						mCoverLayout;
	private Button								mIntroButton;
	private TextView							mIntroText;

	/**
	 * One entry per page, indexed by pager position; its size is also the adapter's page count.
	 */
	private ArrayList<IntroData>				mIntroList;
	/**
	 * True unless the intent carries init=false; it decides splash, router refresh, delay, whether
	 * the intro may be skipped and whether the root activity is started.
	 */
	private boolean								mInitFlag;
	private int									mPosition;
	private int									mTitleMarginTop;
	private int									mTranslationY;
	private int									mImageHeight;

	/**
	 * Per-page resource ids plus the inflated layout and whether the image animation already ran,
	 * so it is not repeated.
	 */
	private class IntroData {
		public int								mTitleResId;
		public int								mTextResId;
		public int								mImageResId;
		public int								mButtonResId;
		public FrameLayout						mLayout;
		public boolean							mAnimated;
	}

	private class IntroPageAdapter extends PagerAdapter {

		private LayoutInflater					mInflater;

		public IntroPageAdapter(Context context) {
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			IntroData introData = mIntroList.get(position);
			FrameLayout layout = (FrameLayout) mInflater.inflate(
					R.layout.intro_page, container, false);
			TextView introTitle = (TextView) layout
					.findViewById(R.id.intro_title);
			introTitle.setText(getString(introData.mTitleResId));
			FrameLayout.LayoutParams titleParams = (FrameLayout.LayoutParams) introTitle
					.getLayoutParams();
			titleParams.topMargin = mTitleMarginTop;

			ImageView introImage = (ImageView) layout
					.findViewById(R.id.intro_image);
			introImage.setBackgroundResource(introData.mImageResId);
			FrameLayout.LayoutParams imageParams = (FrameLayout.LayoutParams) introImage
					.getLayoutParams();
			imageParams.height = mImageHeight;
			// Stored so animateIntroImage can find this page's image; until then it keeps polling.
			introData.mLayout = layout;
			container.addView(layout);
			// Pages not yet animated start invisible and shifted down by mTranslationY, the
			// distance the entrance animation moves back up.
			if (!introData.mAnimated) {
				setViewAlpha(introImage, 0);
				introImage.setTranslationY(mTranslationY);
			}
			return layout;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object view) {
			container.removeView((View) view);
		}

		@Override
		public int getCount() {
			return mIntroList.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		};

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		mViewPager = (SmoothViewPager) findViewById(R.id.splash_view);
		mCoverLayout = (LinearLayout)findViewById(R.id.intro_cover_layout);
		mIntroButton = (Button)findViewById(R.id.intro_button);
		mIntroText = (TextView)findViewById(R.id.intro_text);
		mInitFlag = true;
		// The "init" extra defaults to true, so a plain launch takes the full first-run path.
		if (getIntent() != null && getIntent().getExtras() != null) {
			mInitFlag = getIntent().getExtras().getBoolean("init", true);
		}

		if (mInitFlag) {
			// 显示 splash 图片
			findViewById(R.id.splash_layout).setVisibility(View.VISIBLE);

			// 初始化 url routers
			URLRouter.getInstance().refreshRemoteRouters();
			 // Initialize the search keywords
            ((Application)getApplication()).getSearchKeywords();
		}
		initIntroView();
		// The longer delay keeps the splash image visible during initialization.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startIntroIfNeed();
			}
		}, mInitFlag ? 800 : 100);
	}

	private void initIntroView() {
		int windowWidth = getResources().getDisplayMetrics().widthPixels;
		// Scales from a 640-pixel-wide design; the products use integer division before
		// Math.round, so at 720 px wide the margin is 108000/640 = 168, the offset 90 and the
		// image height 1278.
		mTitleMarginTop = Math.round(windowWidth * 150 / 640);
		mTranslationY = windowWidth / 8;
		mImageHeight = Math.round(windowWidth * 1136 / 640);
		mIntroList = new ArrayList<IntroData>();
		mIntroList.add(createIntroData(1, "next"));
		mIntroList.add(createIntroData(2, "next"));
		mIntroList.add(createIntroData(3, "finish"));
		mIntroButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mPosition < (mIntroList.size() - 1)) {
					mViewPager.setCurrentItem(mPosition + 1, true);
				} else {
					gotoRootActivity();
				}
			}
		});
		mIntroText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text link jumps straight to the last page rather than the next one.
				if (mPosition < (mIntroList.size() - 1)) {
					mViewPager.setCurrentItem(mIntroList.size() - 1, true);
				} else {
					gotoRootActivity();
				}
			}
		});
		mPosition = 0;
		mViewPager.setAdapter(new IntroPageAdapter(this));
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setCurrentItem(mPosition);

	}

	private void startIntroIfNeed() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		boolean introLoaded = sp.getBoolean("INTRO_LOADED", false);
		// The intro is shown if never completed, or always when init is false; otherwise a
		// returning user goes straight to the root activity.
		if (!introLoaded || !mInitFlag) {
			mCoverLayout.setVisibility(View.VISIBLE);
			mViewPager.setVisibility(View.VISIBLE);
			animateIntroImage();
		} else {
			gotoRootActivity();
		}
	}

	private IntroData createIntroData(int index, String nextText) {
		String packageName = getPackageName();
		IntroData data = new IntroData();
		// Resources are looked up by name, e.g. index 2 with "next" gives intro_title_2, intro_2,
		// intro_text_next and intro_btn_next.
		data.mTitleResId = getResources().getIdentifier(
				"intro_title_" + index, "string", packageName);
		data.mTextResId = getResources().getIdentifier("intro_text_" + nextText,
				"string", packageName);
		data.mImageResId = getResources()
				.getIdentifier("intro_" + index,
						"drawable", packageName);
		data.mButtonResId = getResources().getIdentifier(
				"intro_btn_" + nextText, "drawable", packageName);
		data.mAnimated = false;
		return data;
	}

	private void gotoRootActivity() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Marks the intro as seen so later init launches skip it in startIntroIfNeed.
		sp.edit().putBoolean("INTRO_LOADED", true).apply();
		// With init false no root activity is started; the screen just closes.
		if (mInitFlag) {
			startActivity(new Intent(SplashActivity.this,
					com.brirora.android.activity.RootActivity.class));
		}
		finish();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Updated first because animateIntroImage and clearAnimatedFlag read mPosition.
		mPosition = position;
		animateIntroImage();
		IntroData nextData = mIntroList.get(position);
		mIntroButton.setBackgroundResource(nextData.mButtonResId);
		mIntroText.setText(getString(nextData.mTextResId));
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private void setViewAlpha(View view, float alpha) {
		// Equal start and end values with fill-after pin the view's alpha at the given value.
		AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
		alphaAnimation.setDuration(10);
		// keep the alpha after the animation ends
		alphaAnimation.setFillAfter(true);
		view.startAnimation(alphaAnimation);
	}

	private void animateIntroImage() {
		// Captured now, so retries keep targeting this page even if the user swipes on.
		final IntroData introData = mIntroList.get(mPosition);
		new Handler().postDelayed(new Runnable() {
			Handler handler = new Handler();

			@Override
			public void run() {
				if (introData.mLayout != null) {
					if (!introData.mAnimated) {
						ImageView introImage = (ImageView) introData.mLayout
								.findViewById(R.id.intro_image);
						AnimationSet animationSet = new AnimationSet(true);
						animationSet.setFillAfter(true);
						animationSet.setDuration(600);
						animationSet.setInterpolator(new DecelerateInterpolator());
						// Moves the image up by mTranslationY from its shifted start to its
						// laid-out position while fading from 0 to 1 over 600 ms.
						TranslateAnimation translateAnimation = new TranslateAnimation(
								0, 0, 0, -mTranslationY);
						animationSet.addAnimation(translateAnimation);
						AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
						animationSet.addAnimation(alphaAnimation);
						introImage.startAnimation(animationSet);
						introData.mAnimated = true;
						// 最后一页时，标记中间页面为已显示
						clearAnimatedFlag();
					}

				} else {
					// 页面尚未创建，稍后重试
					handler.postDelayed(this, 100);
				}

			}
		}, 50);

	}

	/** 在最后一页时，直接显示中间尚未动画的页面图片并修改其动画标志位 */
	private void clearAnimatedFlag() {
		// Only on the last page, inflated middle pages that never animated are shown in place at
		// once; with three pages only index 1 is checked.
		if (mPosition == mIntroList.size() - 1) {
			for (int i = 1; i < mPosition; i++) {
				IntroData introData = mIntroList.get(i);
				if (introData.mLayout != null && !introData.mAnimated) {
					ImageView introImage = (ImageView) introData.mLayout
							.findViewById(R.id.intro_image);
					setViewAlpha(introImage, 1);
					introImage.setTranslationY(0);
					introData.mAnimated = true;
				}
			}
		}

	}

}
