/*
 * The app's main screen, which hosts one MainTabFragment and routes incoming intents to a tab or
 * to other screens. On create it either shows the configured startup notice or refreshes online
 * config and runs a forced or silent update check. It then attaches the tab fragment if none is
 * registered under its class name, starts NetworkStateService and routes the launch intent.
 * onStart handles a referral code read through Reader.a, or else shows the configured pop-up image
 * unless a pending action is an app link. Back presses go to the current tab's fragment first,
 * then need a second press within 3 seconds, which stops the service and releases app memory
 * before leaving.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.qihoo.channel.Reader;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.service.NetworkStateService;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.AppConfig2;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.ZalmetraApp;
import com.zalmetra.mobileshop.adapter.BonusAdapter;
import com.zalmetra.mobileshop.fragment.MainTabFragment;
import com.zalmetra.mobileshop.protocol.entity.ALERTIMAGE;
import com.zalmetra.mobileshop.protocol.entity.BONUS;
import com.zalmetra.mobileshop.protocol.entity.StartupNotice;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.util.regex.Pattern;

/**
 * 主页面，切换不同的select，显示相对应的页面
 */
public class MainActivity extends BaseActivity {

	/**
	 * Intent actions that handleIntent understands; any other action, including a plain launcher
	 * intent, changes nothing.
	 */
	private static String ACTION_GENERAL = "main.action.action";
    private static String ACTION_SWITCH_TAB = "main.action.SWITCH_TAB";
    private static String ACTION_OPEN_ORDER = "main.action.open_order";
    private static String ACTION_LOGIN_WITH_BONUS = "main.action.LOGIN_WITH_BONUS";
    private static String ACTION_XTJ_TUTORIAL = "main.action.XTJ_TUTORIAL";
    
    /** A pending action that is an app link takes over the start, so no pop-up image is shown. */
    private static final Pattern actionPattern = Pattern.compile("^zalmetra://");

    /**
     * handleIntent and onBackPressed dereference this, so onCreate must set it before either runs.
     */
    private MainTabFragment tabFragment;
	
	/**
	 * True from the first back press until exitHandler receives its message 3 seconds later.
	 */
	private boolean exitPending = false;
	// Resets the "press back again to exit" state after the delay
	private Handler exitHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			exitPending = false;
		}
	};

    @Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		StartupNotice s = AppConfig2.getInstance().startupNotice;
		// When a startup notice shows itself (show returns true), the update checks are skipped
		// for this start.
		if(s == null || !s.show(this)) {
            try {

                // Requests fresh online parameters before checkForceUpdate reads "upgrade_mode"
                // through the same agent.
                OnlineConfigAgent.getInstance().updateOnlineConfig(this);

                // 强制升级

                if (!checkForceUpdate()) {
                	// Clears any listener left by an earlier forced check so the silent check runs
                	// without a callback.
                	UmengUpdateAgent.setUpdateListener(null);
                    UmengUpdateAgent.silentUpdate(this);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change, the fragment manager restores the fragment under its
        // class-name tag, so it is reused rather than added a second time.
        tabFragment = (MainTabFragment) fragmentManager.findFragmentByTag(MainTabFragment.class.getName());
        if(tabFragment == null){
            tabFragment = new MainTabFragment();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(R.id.tabs_fragment, tabFragment, tabFragment.getClass().getName());
            ft.commit();
        }

		// Stopped again in onBackPressed on exit.
		this.startService(new Intent(this, NetworkStateService.class));
        handleIntent(getIntent());
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent() keeps returning the launch intent while this new
        // one is routed.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent){
        String action = intent.getAction();
        if(ACTION_SWITCH_TAB.equals(action)){
            // Both extras default to 0 when absent.
            int index = intent.getIntExtra("tab_index", 0);
            int cateBrand = intent.getIntExtra("cate_brand",0);
			tabFragment.switchTab(index, cateBrand);
        } else if(ACTION_OPEN_ORDER.equals(action)){
            // Without an order_type extra, the order list opens with type 40.
            int orderType = intent.getIntExtra("order_type", 40);
			OrderListActivity.start((Context) this, orderType);
        } else if(ACTION_LOGIN_WITH_BONUS.equals(action)){
            if(tabFragment != null){
                tabFragment.refresh();
            }
            // The "bonus" extra is required here; a null parcelable would throw on bonus.amount.
            BONUS bonus = intent.getParcelableExtra("bonus");
			// The first button's listener is empty; the second opens BonusActivity with true.
			DialogUtils.showSignBonus(this, bonus.amount, bonus.name, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			}, new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					BonusActivity.start(MainActivity.this, true);
				}
			});
        } else if(ACTION_GENERAL.equals(action)){
            String action2 = intent.getStringExtra("action");
            // A missing or empty "action" extra is ignored.
            if(!TextUtils.isEmpty(action2)) {
                UrlRouter.open(this, action2, false);
            }
        } else if(ACTION_XTJ_TUTORIAL.equals(action)){
            ShoppingWebActivity.start(this, AppConfig.getXtjTutorialUrl());
        }
    }

	@Override
	protected void onStart() {
		super.onStart();

        boolean isFirstParse = false;
        // While the flag reads true, a referral code is parsed; on success the flag is set, the
        // pending action is cleared to "" and onStart returns before the pop-up check.
        if(AppPrefs.getFlag("isFirstParse")){
            String refererUrl = Reader.a(this);
            if (!TextUtils.isEmpty(refererUrl) && (refererUrl.startsWith("yq") || refererUrl.startsWith("YQ"))) {
                try {
                    // Drops the first three characters, e.g. "yq_ab12" becomes "ab12".
                    refererUrl = refererUrl.substring(3);
                    InviteCodeHandler.handle(refererUrl);
                    AppPrefs.setFlag("isFirstParse");
                    BonusAdapter.INSTANCE.savePendingAction(this, "");
                    return;
                } catch (Exception ex) {
                    // fall through to the remaining startup checks
                }

            }
        }

        String xtkAction = BonusAdapter.INSTANCE.getPendingAction(this);
        if(!TextUtils.isEmpty(xtkAction)){
            try {
                if(actionPattern.matcher(xtkAction).find()){
                	isFirstParse = true;
                }
            }catch(Throwable e){
            	e.printStackTrace();
            }
        }

        if(!isFirstParse){
            // alertImage must not be null. AlertImageActivity blanks it once shown, so the image
            // shows once per config.
            ALERTIMAGE alert = AppConfig2.getInstance().alertImage;
			// The pop-up needs a non-empty URL and positive dimensions; for example, a width of 0
			// skips it.
			if (!TextUtils.isEmpty(alert.imageUrl) && alert.height > 0 && alert.width > 0) {
				AlertImageActivity.start(this, alert);
			}
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session and page timing, which onPause ends.
		MobclickAgent.onResume(this);
		MobclickAgent.onPageStart("MainActivity");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// GoodsDetailActivity's static stack is emptied when the main screen is destroyed.
		GoodsDetailActivity.activityStack.clear();
	}

	@Override
	public void onBackPressed() {
        // A tab fragment that returns true from handleBack consumes the press, and the exit logic
        // never runs.
        if(tabFragment.currentFragment().handleBack()){
			return;
		}
		// Back must be pressed twice within 3 seconds to exit
		if(!exitPending){
			exitPending = true;
			Toast.makeText(this, getString(R.string.again_exit), Toast.LENGTH_SHORT).show();
			// Message 0 reaches exitHandler after 3000 ms and resets exitPending; a second press
			// before then exits.
			exitHandler.sendEmptyMessageDelayed(0, 3000);
		}else{
			// Stops the service that onCreate started and frees app memory before the activity
			// finishes.
			this.stopService(new Intent(this, NetworkStateService.class));
			ZalmetraApp.getInstance().releaseMemory();

			super.onBackPressed();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		MobclickAgent.onPageEnd("MainActivity");
	}

    private void refreshTabFragment(){
        if(tabFragment != null) {
            tabFragment.refresh();
        }
    }

    /**
     * Runs the same referral and pop-up checks as onStart.
     */
    private void checkStartupDialogs() {
        boolean isFirstParse = false;
        if(AppPrefs.getFlag("isFirstParse")){
            String refererUrl = Reader.a(this);
            if (!TextUtils.isEmpty(refererUrl) && (refererUrl.startsWith("yq") || refererUrl.startsWith("YQ"))) {
                try {
                    refererUrl = refererUrl.substring(3);
                    InviteCodeHandler.handle(refererUrl);
                    AppPrefs.setFlag("isFirstParse");
                    BonusAdapter.INSTANCE.savePendingAction(this, "");
                    return;
                } catch (Exception ex) {
                    // fall through to the remaining startup checks
                }

            }
        }

        String xtkAction = BonusAdapter.INSTANCE.getPendingAction(this);
        if(!TextUtils.isEmpty(xtkAction)){
            try {
                if(actionPattern.matcher(xtkAction).find()){
                    isFirstParse = true;
                }
            }catch(Throwable e){
                e.printStackTrace();
            }
        }

        if(!isFirstParse){
            ALERTIMAGE alert = AppConfig2.getInstance().alertImage;
            if (!TextUtils.isEmpty(alert.imageUrl) && alert.height > 0 && alert.width > 0) {
                AlertImageActivity.start(this, alert);
            }
        }
    }

    /**
     * Runs the same notice and update sequence as onCreate.
     */
    private void checkOnlineUpdate(){
        StartupNotice s = AppConfig2.getInstance().startupNotice;
        if(s == null || !s.show(this)) {
            try {

                OnlineConfigAgent.getInstance().updateOnlineConfig(this);

                // 强制升级
				if (!checkForceUpdate()) {
                	UmengUpdateAgent.setUpdateListener(null);
	                UmengUpdateAgent.silentUpdate(this);
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }
        }
    }

	/**
	 * Treats "upgrade_mode" as a list separated by ";" and forces an update when an entry equals
	 * "<versionName>,f", ignoring case; e.g. version 2.3.1 with "2.3.0,f;2.3.1,F" matches the
	 * second entry and returns true; an empty parameter, no match or a failed package lookup
	 * returns false.
	 */
	private boolean checkForceUpdate(){
		String upgradeMode = OnlineConfigAgent.getInstance().getConfigParams(this, "upgrade_mode");
		if(!TextUtils.isEmpty(upgradeMode)){
			try {
				String label = getPackageManager().getPackageInfo(getPackageName(), 0).versionName + ",f";
				String[] strs = upgradeMode.split(";");
				boolean forceUpdate = false;
				for(String str : strs){
					if(str.equalsIgnoreCase(label)){
						forceUpdate = true;
						break;
					}
				}
				if(forceUpdate){

					// Lets the forced check run on any network, not just Wi-Fi.
					UmengUpdateAgent.setUpdateOnlyWifi(false);
					UmengUpdateAgent.forceUpdate(this);
					UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
						@Override
						public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
						}
					});



                    UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
                        @Override
                        public void onClick(int status) {
                            // Status 5 finishes directly; any other status shows the UMForceUpdate
                            // toast and then finishes, so either button closes this screen.
                            switch (status) {
								case 5:
									finish();
									break;
								default:
									ToastUtils.show(MainActivity.this, R.string.UMForceUpdate, Toast.LENGTH_SHORT);
                                	finish();
										break;
                            }
                        }
                    });
					return true;
				}
			}catch(PackageManager.NameNotFoundException e){
				return false;
			}
		}
		return false;
	}
}
