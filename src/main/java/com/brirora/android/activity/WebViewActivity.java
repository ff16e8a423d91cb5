/*
 * Hosts a custom WebView that loads app pages under a "/ui/" prefix, with a delayed loading
 * overlay, optional pull-to-refresh, and action-bar cart and share buttons that send events into
 * the page. onCreate reads the intent extras (refresh flag, script and url) and wires up the
 * views, then calls load(), which resolves a path and passes it to loadPath. When the base class
 * reports a finished load through setLoadComplete, any pending script is run and the overlay and
 * refresh indicator are cleared. Notifications handled in onNotificationEvent can close the
 * screen, show confirm dialogs whose buttons fire page events, or play an add-to-cart image
 * animation. While that animation runs, the mAddCart flag stops cart badge refreshes, and each
 * path that ends the attempt clears the flag again.
 */
package com.brirora.android.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.DateUtils;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.view.BadgeActionBarItem;
import com.brirora.android.view.WebView;

import java.util.ArrayList;
import java.util.Arrays;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class WebViewActivity extends BaseActivity {

    private static final String LOG_TAG = WebViewActivity.class.getName();

    /**
     * Path of the last requested page, relative to the "/ui/" prefix. It is set from the "url"
     * extra or by loadPath, and fullReload reuses it.
     */
    protected String mPath;

    /**
     * Handler bound to the thread that builds the activity. It schedules the delayed overlay, and
     * hideProgressBar removes pending posts from it.
     */
    protected Handler mLoadHandler = new Handler();

    protected WebView mWebView;

    /**
     * Dismissed and set back to null by closeProgress when the activity is destroyed.
     */
    private ProgressDialog mProgress = null;

    protected PullToRefreshLayout mPullToRefreshLayout;

    /**
     * Makes the loading overlay visible. It is posted with a delay by showProgressBar, and the
     * view change itself is routed through runOnUiThread.
     */
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    View processBar = findViewById(R.id.progress_bar);
                    if (processBar != null) {
                        processBar.setVisibility(View.VISIBLE);
                    }
                }

            });
        }

    };

    /**
     * Schedules the overlay rather than showing it. If hideProgressBar runs within 1000 ms, for
     * example when a page completes after 400 ms, the overlay never appears.
     */
    protected void showProgressBar() {
        mLoadHandler.postDelayed(mProgressRunnable, 1000L);
    }

    /**
     * Cancels any pending show before hiding the overlay. Without the removeCallbacks step, a
     * quick load could hide the overlay and then have it pop up later.
     */
    protected void hideProgressBar() {
        mLoadHandler.removeCallbacks(mProgressRunnable);
        View processBar = findViewById(R.id.progress_bar);
        if (processBar != null) {
            processBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Script text from the "javascript" extra. It runs in the page after each completed load and
     * is replaced whenever a new intent carries extras.
     */
    private String mJavascript;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The overlay starts hidden; only mProgressRunnable makes it visible. These casts expect
        // the layout to contain a RelativeLayout with id progress_bar that holds a ProgressBar
        // with id indicator.
        RelativeLayout progressLayout = (RelativeLayout) findViewById(R.id.progress_bar);
        progressLayout.setVisibility(View.GONE);
        ProgressBar indicator = (ProgressBar) progressLayout.findViewById(R.id.indicator);
        // Multiplies the spinner drawable's colours by gray.
        indicator.getIndeterminateDrawable().setColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
        View view = findViewById(R.id.main_web_view);
        mWebView = (WebView) view;
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setVerticalScrollBarEnabled(false);

        mPullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.ptr_layout);
        // Pull-to-refresh stays off unless the intent's "refresh" extra is true. An intent with no
        // extras keeps it disabled.
        mPullToRefreshLayout.setEnabled(false);

        if (getIntent().getExtras() != null) {
            mPullToRefreshLayout.setEnabled(getIntent().getExtras().getBoolean("refresh"));
            mJavascript = getIntent().getExtras().getString("javascript");
        }

        // Any child view can start the pull gesture. A finished pull calls fullReload, and
        // setLoadComplete later ends the refresh indicator.
        ActionBarPullToRefresh.from(this)
                // Mark All Children as pullable
                .allChildrenArePullable()
                // Set OnRefreshListener
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        fullReload();
                    }
                })
                // Finally commit the setup to our PullToRefreshLayout
                .setup(mPullToRefreshLayout);

        mAddCart = false;
        // The path has to be taken from the extras before load() resolves it. Otherwise load()
        // would fall back to the data URI or "/".
        setPathFromExtras(getIntent().getExtras());
        load();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Passes resume and pause on to the web view, and resume also on to the Application, each
        // time the activity comes to the foreground.
        if (mWebView != null) {
            mWebView.onResume();
        }

        ((Application) getApplication()).onActivityResume();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only the pending script changes here and nothing reloads, so a new script takes effect
        // at the next completed load.
        if (intent.getExtras() != null) {
            mJavascript = intent.getExtras().getString("javascript");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        closeProgress();
    }

    @Override
    public void onBackPressed() {
        // Finishes with the pop_in/pop transition. closeSelf goes through this method, so close
        // events animate the same way as the back key.
        finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // With no action bar view, the title and both buttons are skipped. The cart and share
        // buttons appear only when mChildFlag is set; otherwise they are hidden and their
        // listeners cleared.
        if (mActionBarView != null) {
            TextView titleView = (TextView) mActionBarView.findViewById(R.id.title);
            titleView.setText(getScreenTitle());

            BadgeActionBarItem cartView = (BadgeActionBarItem) mActionBarView.findViewById(R.id.cart);
            if (mChildFlag) {
                cartView.setCount(CartDataStore.getInstance().getItemCount());
                cartView.setIconText(StringUtils.getFontString("0xe04f"));
                cartView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Uses WebViewActivity.super because inside the anonymous listener a plain
                        // super would mean the listener's own superclass. This calls the base
                        // class's two-argument overload directly.
                        WebViewActivity.super.triggerWebViewEvent("show-cart", true);
                    }

                });
            } else {
                cartView.setVisibility(View.INVISIBLE);
                cartView.setOnClickListener(null);
            }

            BadgeActionBarItem actionView = (BadgeActionBarItem) mActionBarView.findViewById(R.id.action);
            if (mChildFlag) {
                actionView.setCount(-1);
                actionView.setIconText(StringUtils.getFontString("0xe05a"));
                actionView.setEnabled(true);
                actionView.setClickable(true);
                actionView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        WebViewActivity.super.triggerWebViewEvent("share-item", true);
                    }

                });
            } else {
                actionView.setVisibility(View.INVISIBLE);
                actionView.setOnClickListener(null);
            }
        }

        return true;
    }

    /**
     * Returns the "title" extra when present. If there are no extras or no such key, it falls back
     * to defaultTitle(), which is "" here.
     */
    private String getScreenTitle() {
        String result = defaultTitle();

        if (getIntent() != null && getIntent().getExtras() != null) {
            result = getIntent().getExtras().getString("title", result);
        }

        return result;
    }

    @Override
    protected int layoutResourceId() {
        return R.layout.activity_webview;
    }

    @Override
    protected int menuResourceId() {
        return R.menu.actionbar_menu_webview;
    }

    protected String defaultTitle() {
        return "";
    }

    @Override
    protected void setLoadComplete() {
        if (mJavascript != null && !mJavascript.isEmpty()) {
            Log.i(LOG_TAG, "load javascript : " + mJavascript);
            mWebView.loadUrl("javascript:" + mJavascript);
        }
        hideProgressBar();

        if (mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing()) {
            mPullToRefreshLayout.setRefreshComplete();
        }
    }

    @Override
    protected String triggerWebViewEvent(String key, String jsonString, boolean reload) {
        String js = super.triggerWebViewEvent(key, jsonString, reload);
        Log.i(LOG_TAG, "load javascript : " + js);
        mWebView.loadUrl(js);

        return js;
    }

    /**
     * Set when an add_cart_item event arrives. Cleared when the animation ends or the image cannot
     * be shown. While it is true, update_cart_item_count events leave the badge alone.
     */
    private boolean mAddCart;

    @Override
    protected void onNotificationEvent(Intent intent) {
        // The first block acts only while mActive is true; the second runs whatever the state.
        // Events the second block doesn't match, including those handled in the first block, also
        // reach super.onNotificationEvent.
        String event = intent.getStringExtra("event");

        if (mActive) {
            if ("close_activity".equals(event)) {
                closeSelf();
            } else if ("add_cart_item".equals(event)) {
                mAddCart = true;
                addCartEffect(intent.getStringExtra("image"));
            } else if ("confirm_default_dialog".equals(event)) {
                // Default dialog: one confirm button labelled from a string resource, a cancel
                // button from another, and the event names from the extras.
                String title = intent.getStringExtra("title").trim();
                String message = intent.getStringExtra("message").trim();
                String confirmEvent = intent.getStringExtra("positive-event").trim();
                String confirm = getString(R.string.xiaotao_alert_ok);
                String cancelEvent = intent.getStringExtra("negative-event").trim();
                String cancel = getString(R.string.xiaotao_alert_no);

                confirmDialog(title, message, new String[]{
                        confirm
                }, new String[]{
                        confirmEvent
                }, cancel, cancelEvent);
            } else if ("confirm_custom_dialog".equals(event)) {
                String title = intent.getStringExtra("title").trim();
                String message = intent.getStringExtra("message").trim();
                // Custom dialog: buttons and events arrive as parallel comma-separated lists. For
                // example, "Buy,Later" with "buy-now,remind" gives two buttons, and confirmDialog
                // does nothing if the counts differ after splitting.
                String confirmEvents = intent.getStringExtra("positive-events").trim();
                String cancelEvent = intent.getStringExtra("negative-event").trim();
                String confirmTitles = intent.getStringExtra("positive-buttons").trim();
                String cancel = intent.getStringExtra("negative-button").trim();

                confirmDialog(title, message, confirmTitles.split(","), confirmEvents.split(","), cancel,
                        cancelEvent);
            }
        }

        // While the add-to-cart animation runs, the count is not updated here. onAnimationEnd
        // rebuilds the options menu, which reads the current count.
        if ("update_cart_item_count".equals(event)) {
            if (!mAddCart) {
                updateCartCount();
            }
        } else if ("close_all".equals(event)) {
            // close_all finishes this screen unless mInPurchase is set.
            if (!mInPurchase) {
                finish();
            }
        } else {
            super.onNotificationEvent(intent);
        }
    }

    /**
     * Updates the badge only when the action bar exists and mChildFlag is set, the same conditions
     * under which onCreateOptionsMenu shows it.
     */
    private void updateCartCount() {
        if (mActionBarView != null) {
            if (mChildFlag) {
                BadgeActionBarItem cartView = (BadgeActionBarItem) mActionBarView.findViewById(R.id.cart);
                cartView.setCount(CartDataStore.getInstance().getItemCount());
            }
        }
    }

    /**
     * Null extras or a missing "url" key leave mPath unchanged.
     */
    protected void setPathFromExtras(Bundle extras) {
        if (extras != null) {
            String path = extras.getString("url");
            if (path != null) {
                setPath(path);
            }
        }
    }

    protected void setPath(String path) {
        mPath = path;
    }

    @Override
    protected void loadPath(String path) {
        setPath(path);
        showProgressBar();
        mLastLoadTime = DateUtils.getDateTime();
        mWebView.loadPath(String.format("%s%s", "/ui/", path));
    }

    /**
     * Resolves the path in this order: mPath, then the path of the intent's data URI, then "/".
     * For example, with no url extra and a data URI whose path is "/shop", this loads "/ui//shop".
     */
    protected void load() {
        String path = mPath;

        if (path == null && getIntent().getData() != null) {
            path = getIntent().getData().getPath();
        }

        if (path == null) {
            path = "/";
        }

        loadPath(path);
    }

    @Override
    protected void fullReload() {
        super.fullReload();

        if (!TextUtils.isEmpty(mPath) && !"about:blank".equals(mPath)) {
            mWebView.reloadPath(String.format("%s%s", "/ui/", mPath));
        } else {
            hideProgressBar();
        }
    }

    protected void closeSelf() {
        onBackPressed();
    }

    /**
     * Exceptions thrown by dismiss are printed and not rethrown, so onDestroy still completes.
     */
    private void closeProgress() {
        try {
            if (mProgress != null) {
                mProgress.dismiss();
                mProgress = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hideNetworkError() {
        boolean result;

        result = super.hideNetworkError();
        if (result) {
            fullReload();
        }

        return result;
    }

    /**
     * Does nothing unless both arrays are non-null and of equal length. The dialog is built and
     * shown on the UI thread. Each button with a non-empty event name fires that event through
     * triggerWebViewEvent with reload true.
     */
    private void confirmDialog(final String title, final String message, final String[] confirmTitles,
            final String[] confirmEvents, final String cancelTitle, final String cancelEvent) {
        if ((confirmTitles != null && confirmEvents != null) && (confirmEvents.length == confirmTitles.length)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this);
                    // With zero or more than two confirm buttons, a list dialog is used instead.
                    // Its header is the title, or the message if the title is empty, and cancel is
                    // added as the last row. For example, titles A,B,C plus cancel give four rows,
                    // and row 3 fires cancelEvent.
                    if (confirmTitles.length > 2 || confirmTitles.length == 0) {
                        TextView customTitle = (TextView) getLayoutInflater().inflate(R.layout.dialog_title, null);
                        if (!TextUtils.isEmpty(title)) {
                            customTitle.setText(title);
                        } else if (!TextUtils.isEmpty(message)) {
                            customTitle.setText(message);
                        }
                        builder.setCustomTitle(customTitle);
                        ArrayList<String> confirmTitleList = new ArrayList<String>(Arrays.asList(confirmTitles));
                        confirmTitleList.add(cancelTitle);
                        ArrayList<String> confirmEventList = new ArrayList<String>(Arrays.asList(confirmEvents));
                        confirmEventList.add(cancelEvent);
                        final String[] newConfirmTitles = confirmTitleList.toArray(new String[confirmTitleList.size()]);
                        final String[] newConfirmEvents = confirmEventList.toArray(new String[confirmEventList.size()]);
                        builder.setItems(newConfirmTitles, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which indexes both arrays safely, because they were built in the
                                // same order with the cancel entries appended to each.
                                if (!TextUtils.isEmpty(newConfirmEvents[which])) {
                                    triggerWebViewEvent(newConfirmEvents[which], true);
                                }
                            }
                        });
                    } else {
                        // One or two confirm buttons use a standard dialog: a positive button, a
                        // neutral one only for a second title, and a negative button for cancel.
                        builder.setTitle(title);
                        builder.setMessage(message);
                        builder.setPositiveButton(confirmTitles[0], new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(confirmEvents[0])) {
                                    triggerWebViewEvent(confirmEvents[0], true);
                                }
                            }
                        });

                        if (confirmTitles.length == 2) {
                            builder.setNeutralButton(confirmTitles[1], new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!TextUtils.isEmpty(confirmEvents[1])) {
                                        triggerWebViewEvent(confirmEvents[1], true);
                                    }
                                }
                            });
                        }

                        builder.setNegativeButton(cancelTitle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (!TextUtils.isEmpty(cancelEvent)) {
                                    triggerWebViewEvent(cancelEvent, true);
                                }
                            }
                        });
                    }

                    // Dismissing the dialog by back or an outside touch fires the same cancel
                    // event as the negative button.
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if (!TextUtils.isEmpty(cancelEvent)) {
                                triggerWebViewEvent(cancelEvent, true);
                            }
                        }
                    });
                    builder.show();
                }
            });
        }
    }

    /**
     * Created lazily and reused by every add-to-cart animation. It is attached to the content
     * frame on the first run.
     */
    private ImageView mEffectImageView;

    /**
     * Animates only when a bitmap actually arrives. A null URL, a null bitmap or an exception
     * clears mAddCart and refreshes the badge at once, so a count update skipped during the
     * attempt is not lost.
     */
    private void addCartEffect(String url) {
        createImageView();
        String imageUrl = APIClient.getUrlFromPath(url);
        if (imageUrl != null) {
            try {
                UrlImageViewHelper.setUrlDrawable(mEffectImageView, imageUrl, new UrlImageViewCallback() {

                    @Override
                    public void onLoaded(ImageView imageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
                        if (loadedBitmap != null) {
                            animateEffectImageView();
                        } else {
                            mAddCart = false;
                            updateCartCount();
                        }
                    }
                });
            } catch (Exception e) {
                Log.e(LOG_TAG, e.getMessage());
                e.printStackTrace();
                mAddCart = false;
                updateCartCount();
            }
        } else {
            mAddCart = false;
            updateCartCount();
        }
    }

    private RelativeLayout getContentFrame() {
        return (RelativeLayout) findViewById(R.id.content_frame);
    }

    private void animateEffectImageView() {
        mEffectImageView.setVisibility(View.VISIBLE);

        // Adds the view only once; later runs reuse the view already in the frame.
        if (mEffectImageView.getParent() == null) {
            getContentFrame().addView(mEffectImageView);
        }

        // Grow lasts 250 ms, from 0.1 to full size, anchored at the bottom centre. At 250 ms a 350
        // ms shrink to aphla2 and a translation start. The fade covers the full 600 ms.
        // AnimationSet(false) keeps each child's own interpolator.
        final long start = 250;
        final long end = 350;
        final float beginScale = 0.1f;
        final float endScale = 1.0f;
        final float aphla1 = 1.0f;
        final float aphla2 = 0.1f;

        // Create the animations.
        AnimationSet finalSet = new AnimationSet(false);

        Animation growAnimation = new ScaleAnimation(beginScale, endScale,
                beginScale, endScale, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        growAnimation.setDuration(start);
        growAnimation.setInterpolator(new DecelerateInterpolator());
        finalSet.addAnimation(growAnimation);

        AlphaAnimation alpha = new AlphaAnimation(aphla1, 0.0f);
        alpha.setDuration(start + end);
        alpha.setInterpolator(new AccelerateInterpolator());
        finalSet.addAnimation(alpha);

        Animation shrinkAnimation = new ScaleAnimation(endScale, aphla2,
                endScale, aphla2, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        shrinkAnimation.setDuration(end);
        shrinkAnimation.setStartOffset(start);
        shrinkAnimation.setInterpolator(new AccelerateInterpolator());
        finalSet.addAnimation(shrinkAnimation);

        // Translate the animation
        float xTranslate = getContentFrame().getWidth() / 3;
        float yTranslate = -getContentFrame().getHeight() * 2 / 3;

        Animation translateAnimation = new TranslateAnimation(aphla1, xTranslate, aphla1,
                yTranslate);
        translateAnimation.setDuration(end);
        translateAnimation.setStartOffset(start);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        finalSet.addAnimation(translateAnimation);

        // Hide and reset the effect view once the animation ends
        finalSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Rebuilding the menu makes onCreateOptionsMenu read the fresh cart count.
                // Resetting the view and the flag prepares for the next add.
                invalidateOptionsMenu();
                mEffectImageView.setVisibility(View.INVISIBLE);
                mEffectImageView.setTranslationX(0);
                mEffectImageView.setTranslationY(0);
                mAddCart = false;
            }
        });

        mEffectImageView.setAnimation(finalSet);
        mEffectImageView.startAnimation(finalSet);
    }

    /**
     * Builds the view only once. It is a square with a side of four fifths of the screen width,
     * centred in its parent. For example, a 1080 px wide screen gives 864 by 864.
     */
    private void createImageView() {
        if (mEffectImageView == null) {
            mEffectImageView = new ImageView(this);
            mEffectImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            DisplayMetrics dm = getResources().getDisplayMetrics();
            int width = dm.widthPixels * 4 / 5;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, width);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mEffectImageView.setLayoutParams(params);
        }
    }

    @Override
    public void onUserLeaveHint() {
        ((Application) getApplication()).onUserLeaveHint();
    }

}
