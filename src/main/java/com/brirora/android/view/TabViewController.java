/*
 * Hosts two alternative screens inside a pull-to-refresh layout: a profile ScrollView and a web
 * view that loads paths under "/ui/". The constructor computes screen-based sizes that
 * onFinishInflate and the adapter later apply. loadPath shows the web view and records the path
 * that pull-to-refresh reloads. refreshProfile shows the profile with the user header and a
 * three-column grid of entries. A delayed progress bar is shared by both screens, and
 * hideProgressBar also ends a pull-to-refresh, but only when the current load came from loadPath
 * with refresh set.
 */
package com.brirora.android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.brirora.android.R;
import com.brirora.android.datasource.RouterTab;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.Blur;
import com.brirora.android.utils.FontUtils;
import com.brirora.android.utils.ImageUtils;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.utils.URLRouter;

import java.util.ArrayList;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class TabViewController extends PullToRefreshLayout implements OnRefreshListener {

  /**
   * Caches the three child views of a grid cell so recycled cells skip findViewById.
   */
  private static class ViewHolder {
    public TextView enterIcon;
    public TextView enterLabel;
    public TextView enterBadge;
  }

  /**
   * Backs the entry grid directly from mUserEnters. getItem and getItemId are not used for data,
   * and null entries render as blank, unclickable padding cells.
   */
  private class EnterAdapter extends BaseAdapter {

    private LayoutInflater mInflater;

    public EnterAdapter(Context context) {
      mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
      return mUserEnters.size();
    }

    @Override
    public Object getItem(int i) {
      return null;
    }

    @Override
    public long getItemId(int i) {
      return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
      final RouterTab.Enter userEnter = mUserEnters.get(position);
      ViewHolder holder;

      if (convertView == null) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_enter, parent, false);
        holder.enterIcon = (TextView)convertView.findViewById(R.id.enter_icon);
        holder.enterLabel = (TextView)convertView.findViewById(R.id.enter_label);
        holder.enterBadge = (TextView)convertView.findViewById(R.id.enter_badge);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }

      // Row height comes from init, so every cell is mEnterWidth*160/216 pixels tall regardless of
      // content.
      ViewGroup.LayoutParams p = convertView.getLayoutParams();
      p.height = mEnterHeight;

      // The badge is hidden first because a recycled cell may have shown the notifications badge
      // before.
      holder.enterBadge.setVisibility(View.GONE);
      if (userEnter != null) {
        convertView.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            // The url is always encoded. A non-empty baseUrl is prefixed, and the encoded title is
            // appended unless baseUrl is "event". For example, baseUrl "user", url "a b" and title
            // "X" give "user/a%20b/X".
            String path = String.format("%s", Uri.encode(userEnter.url));
            if (!TextUtils.isEmpty(userEnter.baseUrl)) {
              path = String.format("%s/%s", userEnter.baseUrl, path);
              if (!"event".equals(userEnter.baseUrl)) {
                if (!TextUtils.isEmpty(userEnter.title)) {
                  path += "/" + Uri.encode(userEnter.title);
                }
              }
            }
            URLRouter.getInstance().open(path);
            // Opening notifications clears the stored unread count.
            if ("notifications".equals(userEnter.url))
              UserData.getInstance().updateUnreadCount(0);
          }
        });

        holder.enterIcon.setTypeface(FontUtils.getIconFont());
        holder.enterIcon.setText(StringUtils.getFontString(userEnter.imageChar));
        holder.enterLabel.setTypeface(FontUtils.getRegularFont());
        holder.enterLabel.setText(userEnter.title);
        if ("notifications".equals(userEnter.url)) {
          RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)holder.enterBadge.getLayoutParams();
          // Places the badge relative to the cell centre. With width 358 and density 3, the margin
          // is 179 - 123 = 56 pixels.
          param.rightMargin = Math.round(mEnterWidth / 2 - 41 * mDensity);
          holder.enterBadge.setVisibility(View.VISIBLE);
          // Only the most recently bound notifications badge is tracked, and updateUnreadCount
          // writes to it.
          mEnterBadge = holder.enterBadge;
          updateUnreadCount();
        }
      } else {
        convertView.setOnClickListener(null);
        holder.enterIcon.setText("");
        holder.enterLabel.setText("");
      }

      return convertView;
    }
  }

  private Handler mLoadHandler = new Handler();
  private int mEnterHeight = 0;
  private int mEnterWidth = 0;
  /**
   * Holds a default until init replaces it with the display density.
   */
  private float mDensity = 2.0f;

  private String mUserAvatar;
  private String mPath;
  private int mMaxImageWidth;
  private int mUserBgHeight;
  /**
   * True only while the current web load came from loadPath with refresh requested.
   * hideProgressBar checks it before ending a pull-to-refresh.
   */
  private boolean mRefresh;

  private ScrollView mProfileView;
  private WebView mWebView;
  private ArrayList<RouterTab.Enter> mUserEnters;
  private TextView mEnterBadge;

  public TabViewController(Context context, AttributeSet attr) {
    super(context, attr);
    init();
  }

  @Override
  protected void onFinishInflate() {
    mProfileView = (ScrollView) findViewById(R.id.profile_view);
    mProfileView.setBackgroundColor(Color.TRANSPARENT);
    mProfileView.findViewById(R.id.user_info).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        URLRouter.getInstance().open("account");
      }
    });
    // Clearing the cached avatar makes the next refreshUserInfo reload the photo.
    mUserAvatar = null;
    mPath = null;
    ImageView bgView = (ImageView) mProfileView.findViewById(R.id.user_bg);
    // Sizes both header background layers to the height computed in init, which ran in the
    // constructor before inflation finished.
    bgView.getLayoutParams().height = mUserBgHeight;
    bgView = (ImageView) mProfileView.findViewById(R.id.user_bg_cover);
    bgView.getLayoutParams().height = mUserBgHeight;
    TextView view = (TextView) mProfileView.findViewById(R.id.user_name);
    view.setTypeface(FontUtils.getRegularFont());

    initEnterGrid();

    mWebView = (WebView) findViewById(R.id.main_web_view);
    mWebView.setScrollbarFadingEnabled(true);
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setBackgroundColor(Color.TRANSPARENT);
  }

  @Override
  public void onRefreshStarted(View view) {
    // Reloads only when a path is loaded and it is not "about:blank". Otherwise the
    // refresh indicator is just stopped.
    if (!TextUtils.isEmpty(mPath) && !"about:blank".equals(mPath)) {
      // Reloads the same "/ui/" prefixed path that loadPath used.
      mWebView.reloadPath(String.format("%s%s", "/ui/", mPath));
    } else {
      // With nothing to reload, the spinner and pull-to-refresh are stopped at once so the gesture
      // does not hang.
      hideProgressBar();
      setRefreshComplete();
    }
  }

  private void initEnterGrid() {
    // Starts with an empty list so the adapter has a list to read before refreshProfile supplies
    // one.
    mUserEnters = new ArrayList<RouterTab.Enter>();
    GridView gridView = (GridView)mProfileView.findViewById(R.id.enters);
    gridView.setVerticalFadingEdgeEnabled(false);
    gridView.setHorizontalFadingEdgeEnabled(false);
    gridView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // disable grid scrolling
        return event.getAction() == MotionEvent.ACTION_MOVE;
      }
    });
    gridView.setAdapter(new EnterAdapter(getContext()));
  }

  public void loadUrl(String url) {
    mWebView.loadUrl(url);
  }

  public void loadPath(String path, boolean refresh) {
    mPath = path;
    mRefresh = refresh;
    mProfileView.setVisibility(View.GONE);
    // The web view is shown before loading finishes, and the progress bar appears only if the load
    // takes more than a second.
    mWebView.loadPath(String.format("%s%s", "/ui/", path), true);
    mWebView.setVisibility(View.VISIBLE);
    showProgressBar();
  }

  public void updateUnreadCount() {
    int count = UserData.getInstance().getUnreadCount();
    if (mEnterBadge != null) {
      // Counts above 10 show ".." and zero or negative counts hide the badge. Nothing happens
      // until a notifications cell has been bound.
      mEnterBadge.setText(count > 10 ? ".." : String.valueOf(count));
      mEnterBadge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }
  }

  public void refreshProfile(ArrayList<RouterTab.Enter> enterList) {
    refreshUserInfo();

    // Profile loads never complete a pull-to-refresh in hideProgressBar.
    mRefresh = false;
    mWebView.setVisibility(View.GONE);
    showProgressBar();
    mUserEnters = enterList;
    // Pads the list in place, which changes the caller's list, to a multiple of three with null
    // entries so every row is full. For example, 7 entries get 2 nulls, giving 9 entries.
    int size = mUserEnters.size() % 3;

    if (size != 0) {
      for (int i = 0; i < 3 - size; i++)
        mUserEnters.add(null);
    }

    mProfileView.setVisibility(View.VISIBLE);
    GridView gridView = (GridView)mProfileView.findViewById(R.id.enters);

    ((BaseAdapter)gridView.getAdapter()).notifyDataSetChanged();
    gridView.invalidateViews();
    int rows = mUserEnters.size() / 3;
    ViewGroup.LayoutParams p = gridView.getLayoutParams();
    // Sets the grid to the full height of its rows plus vertical spacing above, between and below
    // them. For example, 9 entries give 3 rows, so the height is 3*mEnterHeight + 4*spacing.
    p.height = mEnterHeight * rows + gridView.getVerticalSpacing() * (rows + 1);

    hideProgressBar();
  }

  private void refreshUserInfo() {
    JSONObject info = UserData.getInstance().getUserInfo();
    // Falls back to the register-or-login string when the user info has no name.
    final String userName = info.optString("name", getContext().getString(R.string.user_register_or_login));
    String avatar = info.optString("avatarUrl", "");
    // When a non-empty avatar is unchanged, only the name is updated and the photo is not
    // reloaded.
    if (mUserAvatar != null && !TextUtils.isEmpty(avatar) && mUserAvatar.equals(avatar)) {
      ((TextView) mProfileView.findViewById(R.id.user_name)).setText(userName);
      return;
    }

    // The header stays hidden until setUserPhoto finishes. For a remote avatar, that happens in
    // the asynchronous load callback.
    mProfileView.findViewById(R.id.user_view).setVisibility(View.INVISIBLE);
    mUserAvatar = avatar;
    if (!TextUtils.isEmpty(mUserAvatar)) {
      try {
        UrlImageViewHelper.loadUrlDrawable(getContext(), mUserAvatar, new UrlImageViewCallback() {
          @Override
          public void onLoaded(ImageView urlImageView, Bitmap loadedBitmap, String url, boolean loadedFromCache) {
            setUserPhoto(loadedBitmap, userName);
          }
        });
      } catch (Exception ex) {
        // Any failure when starting the load falls back to the placeholder photo so the header
        // still becomes visible.
        ex.printStackTrace();
        setUserPhoto(null, userName);
      }
    } else {
      setUserPhoto(null, userName);
    }
  }

  private void setUserPhoto(Bitmap bitmap, String userName) {
    RoundedImageView imageView = (RoundedImageView) mProfileView.findViewById(R.id.user_photo);
    ImageView bgView = (ImageView) mProfileView.findViewById(R.id.user_bg);
    ImageView bgCoverView = (ImageView) mProfileView.findViewById(R.id.user_bg_cover);
    // The cover may have been dimmed by an earlier logged-out render, so its full opacity is
    // restored first.
    bgCoverView.setAlpha(1.0f);
    if (bitmap != null) {
      imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
      Bitmap blurBitmap = bitmap;
      // Scales wide photos down to mMaxImageWidth before blurring, keeping the aspect ratio. For
      // example, 720x540 with a maximum of 360 becomes 360x270.
      if (bitmap.getWidth() > mMaxImageWidth) {
        blurBitmap = ImageUtils.getScaledBitmap(bitmap,
          mMaxImageWidth,
          bitmap.getHeight() * mMaxImageWidth / bitmap.getWidth());
      }
      blurBitmap = Blur.fastblur(getContext(),  blurBitmap, 8);
      bgView.setImageDrawable(new BitmapDrawable(getResources(), blurBitmap));
    } else {
      // With no photo, logged-in users get the default avatar and an empty background. Logged-out
      // users get a login avatar, a stock background and a cover at 75% opacity.
      if (UserData.getInstance().isLogin()) {
        imageView.setImageResource(R.drawable.avatar_default);
        bgView.setImageDrawable(null);
      } else {
        imageView.setImageResource(R.drawable.icon_login_avatar);
        bgView.setImageResource(R.drawable.bg_blur_user);
        bgCoverView.setAlpha(0.75f);
      }
    }
    ((TextView) mProfileView.findViewById(R.id.user_name)).setText(userName);
    mProfileView.findViewById(R.id.user_view).setVisibility(View.VISIBLE);
  }

  private Runnable mProgressRunnable = new Runnable() {
    @Override
    public void run() {
      View progress_bar = findViewById(R.id.progress_bar);
      if (progress_bar != null)
        progress_bar.setVisibility(View.VISIBLE);
    }
  };

  public void showProgressBar() {
    // Delays the spinner by one second so quick loads never show it. Each call posts another run.
    mLoadHandler.postDelayed(mProgressRunnable, 1000);
  }

  public void hideProgressBar() {
    // Cancels any spinner still waiting to appear before hiding one that is already visible.
    mLoadHandler.removeCallbacks(mProgressRunnable);
    View progress_bar = findViewById(R.id.progress_bar);
    if (progress_bar != null)
      progress_bar.setVisibility(View.GONE);
    if (mRefresh && isRefreshing()) {
      setRefreshComplete();
    }
  }

  private void init() {
    DisplayMetrics dm = getResources().getDisplayMetrics();
    mDensity = dm.density;
    // Three equal columns after 2 density-pixels are removed. For example, width 1080 and density
    // 3 give (1080-6)/3 = 358.
    mEnterWidth = Math.round((dm.widthPixels - 2 * mDensity) / 3);
    // Integer arithmetic truncates before rounding. For example, 358*160/216 gives 265.
    mEnterHeight =  Math.round(mEnterWidth * 160 / 216);
    // The avatar image is capped at a third of the screen width before blurring.
    mMaxImageWidth = dm.widthPixels / 3;
    // The header uses a 320:180 aspect ratio. For example, 1080*180/320 gives 607 after integer
    // truncation.
    mUserBgHeight = Math.round(dm.widthPixels * 180 / 320);
  }
}
