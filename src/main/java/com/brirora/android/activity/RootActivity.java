package com.brirora.android.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.avos.avoscloud.PushService;
import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.datasource.Pusher;
import com.brirora.android.datasource.RouterTab;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.FontUtils;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.view.TabViewController;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;

public class RootActivity extends BaseActivity {
	public static final String TAB_INIT					= "";
	public static final String TAB_LOADING				= "loading";
	public static final String TAB_LOADED				= "loaded";

	private static final String LOG_TAG					= RootActivity.class.getName();
	private static final int TAB_ITEM_INIT_IDX			= -1;

	private TabWidget mMainTabBar;
	private ViewGroup mMainContainer;
	private int mCurrentTabIndex;

	private List<TabViewController> mTabViewList;

	private boolean mQuitOnBackPressed = false;

	private Handler mHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置默认打开的 Activity
		PushService.setDefaultPushCallback(this, SchemeActivity.class);
		Pusher pusher = new Pusher(this.getApplicationContext());
		if(pusher.getInstallationId().isEmpty()) {
			pusher.registerInBackground();
		} else {
			pusher.resendToBackend();
		}

		mCurrentTabIndex = TAB_ITEM_INIT_IDX;
		mTabViewList = new ArrayList<TabViewController>(5);
		mHandler = new Handler();

		TabHost	tabHost = (TabHost) findViewById(android.R.id.tabhost);

		tabHost.setup();
		mMainTabBar = tabHost.getTabWidget();
		mMainTabBar.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus && mMainTabBar != null && mMainTabBar.getTabCount() > 0) {
					View view = mMainTabBar.getChildTabViewAt(mCurrentTabIndex);
					Log.i("BRIRORA", String.format("rootActivity onFocusChange : %d, %s", mCurrentTabIndex, view == null ? "null" : view.toString()));
					if(view != null) {
						view.requestFocus();
					}
				}
			}
		});
		mMainTabBar.removeAllViews();
		mMainTabBar.setDividerDrawable(null);
		mMainContainer = tabHost.getTabContentView();

		calcTabBarItems();
		initContentTabViews();

		onNewIntent(this.getIntent());
    }

	@Override
	protected void onNewIntent(Intent intent) {
		if (intent != null && intent.getExtras() != null && intent.getExtras().getString("url") != null) {
            String pushOpenUrl = intent.getExtras().getString("url");
            URLRouter.getInstance().routeUrl(pushOpenUrl);
		} else {
			Log.w(LOG_TAG, "intent is null");
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// 取消标志位
		URLRouter.getInstance().setRootLoaded(false);
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		if(mQuitOnBackPressed) {
			// 取消标志位
			URLRouter.getInstance().setRootLoaded(false);
			UserData.getInstance().cancelTimer();
			super.onBackPressed();
			return;
		}

		mQuitOnBackPressed = true;
		Toast.makeText(RootActivity.this, "再按一次退出应用", Toast.LENGTH_LONG).show();

		//如果超过4秒钟后没有第二次按back按钮，就会执行该线程，之后需要再按两次才会退出
		new Handler().postDelayed(new Runnable(){
			public void run() {
				mQuitOnBackPressed = false;
			}
		}, 4000);
	}

	@Override
	public void onUserLeaveHint() {
		((Application)getApplication()).onUserLeaveHint();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Reload home page
		loadHomePage();

		// 检查更新
		((Application)getApplication()).getAppUpdater().checkUpdate(this);

		// 设置root activity加载完成标志位
		URLRouter.getInstance().setRootLoaded(true);

		return true;
	}

	/**
	 * Override fullReload to load the current path for current page.
	 */
	@Override
	protected void fullReload() {
		super.fullReload();

		mCurrentTabIndex = 0;
		loadPath(mCurrentTabIndex, true);
	}

	@Override
	protected int layoutResourceId() {
		return R.layout.activity_root;
	}

	@Override
	protected int menuResourceId() {
		return R.menu.actionbar_menu_root;
	}

	@Override
	protected boolean isRootActivity() {
		return true;
	}

    @Override
    protected void onNotificationEvent(Intent intent) {
        String customEvent = intent.getStringExtra("event");
        if ("update_unread_count".equals(customEvent)) {
            int unreadCount = UserData.getInstance().getUnreadCount();
            int tabNum = mMainTabBar.getTabCount();
            for (int i = 0; i < tabNum; ++i) {
            	View tabView = mMainTabBar.getChildAt(i);
	            if(tabView == null || tabView.getTag() == null) {
	            	continue;
	            }

				RouterTab tabInfo = (RouterTab) tabView.getTag();
				// 修改未读消息数量
				if (TextUtils.isEmpty(tabInfo.defaultUrl)) {
					View badgeView = tabView.findViewById(R.id.tab_badge);
					badgeView.setVisibility(unreadCount > 0 ? View.VISIBLE : View.GONE);

					TabViewController layout = mTabViewList.get(i);
					if (layout != null) {
						layout.updateUnreadCount();
					}
				}
            }
        }
        super.onNotificationEvent(intent);
    }

	@Override
	protected String triggerWebViewEvent(String event, String args, boolean refresh) {
		String javascript = super.triggerWebViewEvent(event, args, refresh);

		View tabView = mMainTabBar.getChildAt(mCurrentTabIndex);
		if(tabView == null || tabView.getTag() == null) {
			javascript = null;
			return javascript;
		}

		RouterTab tabInfo = (RouterTab) tabView.getTag();
		TabViewController layout = getCurrentLayout();
		Log.i(LOG_TAG, "load javascript : " + javascript);
		if (layout != null) {
			if (!TextUtils.isEmpty(tabInfo.defaultUrl)) {
				layout.loadUrl(javascript);
			} else if ("resume".equals(event)) {
				layout.refreshProfile(tabInfo.enters);
			}
		}
		return javascript;
	}

	@Override
	protected void setLoadComplete() {
		TabViewController layout = getCurrentLayout();
		if (layout != null) {
			layout.setTag(TAB_LOADED);
			layout.hideProgressBar();
		}
	}

	@Override
	protected void setNetWorkError() {
		TabViewController layout = getCurrentLayout();
		if (layout != null) {
			layout.setTag(TAB_INIT);
			layout.hideProgressBar();
		}
	}

	@Override
	protected boolean hideNetworkError() {
		boolean flag = super.hideNetworkError();
		if (flag) {
			loadPath(mCurrentTabIndex, true);
		}
		return flag;
	}

	private void initContentTabViews() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		List<RouterTab> tabList = URLRouter.getInstance().getTabs();
		int tabSize = tabList.size();
		for(int i = 0; i < tabSize; ++i) {
			mTabViewList.add((TabViewController) inflater.inflate(R.layout.tab_view_layout, mMainContainer, false));
		}
	}

	private void calcTabBarItems() {
		List<RouterTab> tabList = URLRouter.getInstance().getTabs();

		for(int i = 0; i < tabList.size(); ++i) {
			addTabBarItem(tabList.get(i), i);
		}
	}

	private void addTabBarItem(RouterTab tabInfo, int idx) {
		tabInfo.index = idx;
		// initialize tab items
		View tabView = LayoutInflater.from(this).inflate(R.layout.item_tab, mMainTabBar, false);
	    TextView label = (TextView)tabView.findViewById(R.id.tab_label);
	    TextView icon = (TextView)tabView.findViewById(R.id.tab_icon);
	    TextView badge = (TextView)tabView.findViewById(R.id.tab_badge);

	    icon.setTypeface(FontUtils.getIconFont());
	    icon.setText(StringUtils.getFontString(tabInfo.imageChar));
	    label.setText(tabInfo.title);
	    tabView.setTag(tabInfo);

	    mMainTabBar.addView(tabView);

	    badge.setVisibility(View.GONE);
	    if (TextUtils.isEmpty(tabInfo.defaultUrl)) {
	    	int count = UserData.getInstance().getUnreadCount();

	        DisplayMetrics dm = getResources().getDisplayMetrics();
	        int screenWidth = dm.widthPixels;
	        int singleWidth = Math.round(screenWidth / 5);
	        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) badge.getLayoutParams();
	        lp.rightMargin = Math.round(singleWidth / 2 - 18 * dm.density);

	        badge.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
	    }

		tabView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v == null || v.getTag() == null) {
					return;
				}

				RouterTab item = (RouterTab) v.getTag();
				setCurrentTab(item.index);
			}
		});
	}

	private void loadHomePage() {
		setCurrentTab(0);

        // Restore page data
        UserData.getInstance().restore();
	}

	private void setCurrentTab(int tabIndex) {
		// If the tab is selected, do nothing
		if(mCurrentTabIndex == TAB_ITEM_INIT_IDX || tabIndex != mCurrentTabIndex) {
			modifyAction("", "");

			mCurrentTabIndex = tabIndex;
			loadPath(mCurrentTabIndex, false);
		}
	}

	protected void loadPath(final int index, boolean refresh) {
		View tabTag = mMainTabBar.getChildAt(index);
		if(tabTag == null || tabTag.getTag() == null) {
			return;
		}

		final RouterTab tabInfo = (RouterTab) tabTag.getTag();

		// 设置当前选中的tab
		mMainTabBar.setCurrentTab(mCurrentTabIndex);


		if(tabInfo.search) {
			// 显示搜索框
			setSearchQuery("", false);
			mSearchView.findViewById(R.id.search).clearFocus();
			mActionBarView.setVisibility(View.GONE);
			mSearchView.setVisibility(View.VISIBLE);
		} else {
			// 隐藏搜索框并显示actionbar的title
			mSearchView.setVisibility(View.GONE);
			// 获取title view
			TextView title = ((TextView)mActionBarView.findViewById(R.id.title));
			title.setText(tabInfo.navTitle);
			mActionBarView.setVisibility(View.VISIBLE);
		}

		final TabViewController tabView = getCurrentLayout();
		if(tabView == null) {
            return;
        }

		// 如：第二次进入tab，不用再次刷新的
		if(TAB_LOADED.equals(tabView.getTag()) && !refresh) {
		// 加载 javascript
		if (!TextUtils.isEmpty(tabInfo.defaultUrl)) {
			String javascript = super.triggerWebViewEvent("resume", null, true);
			Log.i(LOG_TAG, "load javascript(tab) : " + javascript);
			if (!TextUtils.isEmpty(tabInfo.defaultUrl)) {
				tabView.loadUrl(javascript);
			} else {
				tabView.refreshProfile(tabInfo.enters);
			}
		}
		// 如：第一次进入
		} else {
			mHandler.postDelayed(new Runnable() {
				public void run() {
					tabView.setTag(TAB_LOADING);

					if(TextUtils.isEmpty(tabInfo.defaultUrl)) {
						tabView.refreshProfile(tabInfo.enters);
					} else {
						tabView.loadPath(tabInfo.defaultUrl, tabInfo.refresh);
					}
				}
			}, 200);
		}

		mMainContainer.removeAllViews();
		if(tabInfo.refresh) {
			tabView.setEnabled(true);
			ActionBarPullToRefresh.from(this)
			.allChildrenArePullable()
			.listener(tabView)
			.setup(tabView);
		}
		mMainContainer.addView(tabView);
	}

	private TabViewController getCurrentLayout() {
		final TabViewController tabView = getLayout(mCurrentTabIndex);
		return tabView;
	}

	private TabViewController getLayout(int tabIndex) {
		return (mTabViewList == null || tabIndex >= mTabViewList.size() || tabIndex == TAB_ITEM_INIT_IDX)
		? null : mTabViewList.get(tabIndex);
	}
}
