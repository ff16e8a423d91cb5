/*
 * Hosts a two-page login and register screen in a ViewPager and closes with a result once a login
 * succeeds. Page 1 holds the login fragment and page 0 the register fragment; the indicators, the
 * tab buttons, selectLoginTab and the forwarding in onActivityResult all use this numbering. Both
 * UserService instances report to this activity, and onRequestSuccess branches on the command
 * taken from the request URL. A bus event carrying a code starts an OAuth login for "weixin". If
 * no phone is bound afterwards, BindPhoneActivity opens, and a later result with request code 1
 * either closes this screen or shows a toast.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.checkout.LoginFragment;
import com.zalmetra.mobileshop.checkout.RegisterFragment;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.CustomRelativeLayout;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRegisterActivity extends BaseActivity implements View.OnClickListener, RequestListener {

    /**
     * Header whose height sizeChangeListener changes; hideKeyboard also takes its window token.
     */
    RelativeLayout topLayout;

    /**
     * The login and register indicators are swapped by onPageSelected, so that only the indicator
     * for the other page shows.
     */
    private ImageView loginIndicator;
    private ImageView registerIndicator;

    private ViewPager pager;

    /**
     * Created in onCreate, but instantiateItem replaces them with the instances the pager really
     * attaches, so forwarded results reach live fragments.
     */
    private LoginFragment loginFragment;
    private RegisterFragment registerFragment;

    /**
     * Runs the OAuth login; its oauthUid is read again when phone binding is needed.
     */
    private UserService loginRequest;
    private UserService oauthRequest;

    // 0注册 1登陆
    private static int defaultTab = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enter animation that pairs with the exit animation applied in finish().
        overridePendingTransition(R.anim.dialog_enter_bottom, 0);
        setContentView(R.layout.activity_login_register);
        loginRequest = new UserService(this);
        loginRequest.setRequestListener(this);
        oauthRequest = new UserService(this);
        oauthRequest.setRequestListener(this);
        // Registered here and unregistered in onDestroy, so the bus drops its reference to this
        // activity once it is destroyed.
        EventBus.getDefault().register(this);
        findViewById(R.id.back).setOnClickListener(this);

        CustomRelativeLayout loginRegisterRoot = (CustomRelativeLayout) findViewById(R.id.login_register_root);
        // sizeChangeListener is a field initializer, so it already exists when onCreate runs.
        loginRegisterRoot.setOnSizeChangeListener(sizeChangeListener);
        topLayout = (RelativeLayout) findViewById(R.id.login_register_top);

        loginIndicator = (ImageView) findViewById(R.id.login_register_login_indicator);
        registerIndicator = (ImageView) findViewById(R.id.login_register_register_indicator);
        loginIndicator.setVisibility(View.GONE);
        findViewById(R.id.login_register_login).setOnClickListener(this);
        findViewById(R.id.login_register_register).setOnClickListener(this);
        loginFragment = new LoginFragment();
        registerFragment = new RegisterFragment();

        pager = (ViewPager) findViewById(R.id.login_register_pager);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Position 0 is the register page, so the register indicator is shown there.
                if (position == 0) {
                    loginIndicator.setVisibility(View.GONE);
                    registerIndicator.setVisibility(View.VISIBLE);
                } else {
                    loginIndicator.setVisibility(View.VISIBLE);
                    registerIndicator.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The adapter must be set before selectLoginTab, because setCurrentItem needs pages to
        // select.
        pager.setAdapter(new LoginRegisterPagerAdapter(getSupportFragmentManager()));
        selectLoginTab();
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // Only events with type 5 and code 0 are handled; their message is the OAuth code, and a
        // null or empty one is skipped.
        if (event.getType() == 5 && event.getCode() == 0) {
            String code = event.getMessage();
            if (!TextUtils.isEmpty(code)) {
                // The answer comes back through onRequestSuccess under the command
                // "User.loginForOauth".
                loginRequest.loginForOauth(code, "weixin");
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void selectLoginTab() {
        // Without the "login_tab" extra this is 0, the register page; a caller passing 1 opens the
        // login page, with no animation.
        int tabId = getIntent().getIntExtra("login_tab", 0);
        pager.setCurrentItem(tabId, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the phone-binding result. Any other code is passed to the fragment for
        // the current page: page 1 goes to login, anything else to register.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                finish();
            } else {
                ToastUtils.showToast(this, "绑定失败，请重新登陆");
            }
        } else {
            if (pager.getCurrentItem() == 1) {
                loginFragment.onActivityResult(requestCode, resultCode, data);
            } else {
                registerFragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        // The command is parsed from the URL. Commands other than the two login ones fall through
        // with no effect.
        String cmd = UserService.getCmd(url);
        if ("User.login".equals(cmd)) {
            ToastUtils.showToast(this, R.string.account_login_success, Toast.LENGTH_SHORT);
            Intent intent = new Intent();
            // The caller receives RESULT_OK with "login"=true, the same result as a bound OAuth
            // login.
            intent.putExtra("login", true);
            setResult(RESULT_OK, intent);
            finish();
        } else if ("User.loginForOauth".equals(cmd)) {
            if (UserSession.isPhoneBound()) {
                ToastUtils.showToast(this, R.string.account_login_success, Toast.LENGTH_SHORT);
                Intent intent = new Intent();
                intent.putExtra("login", true);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // The screen stays open, and its outcome arrives in onActivityResult.
                BindPhoneActivity.start(this, loginRequest.oauthUid, "weixin");
            }

        }
    }

    @Override
    public void onRequestFailed(String url) {
        // Failure handling is left to BaseActivity.
        super.onRequestFailed(url);
    }

    @Override
    public void finish() {
        // Every exit, whether back, a successful login or a bound phone, passes here, so the
        // keyboard is hidden and the bottom exit animation plays.
        super.finish();
        hideKeyboard();
        overridePendingTransition(0, R.anim.dialog_exit_bottom);
    }

    /**
     * Returns InputMethodManager.isActive(), which tells whether any view is active for the input
     * method.
     */
    private boolean isKeyboardShown() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        return imm.isActive();
    }

    /**
     * Sets the header height from the root size. If h > w (e.g. 1080x1920) it becomes 150dp; if w
     * > h > 0 (1920x1080) it becomes 220dp. If w == h, or h is 0, the current params stay.
     */
    private CustomRelativeLayout.SizeChangeListener sizeChangeListener = new CustomRelativeLayout.SizeChangeListener() {
        @Override
        public void onSizeChanged2(final int w, final int h) {
            // Posting delays the change until after the layout pass in which the size was
            // reported.
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (h > w) {
                        // New params replace the XML ones, so any layout rules or margins set
                        // there are dropped.
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ToastUtils.dip2px(LoginRegisterActivity.this, 150));
                        topLayout.setLayoutParams(params);
                    } else if (h > 0 && w > h) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, ToastUtils.dip2px(LoginRegisterActivity.this, 220));
                        topLayout.setLayoutParams(params);
                    }
                    topLayout.requestLayout();
                }
            });
            isKeyboardShown();
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.login_register_login:
                // Login selects page 1 and register page 0, with smooth scrolling.
                pager.setCurrentItem(1);
                break;
            case R.id.login_register_register:
                pager.setCurrentItem(0);
                break;
            default:
                break;
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Any view attached to the window would do; topLayout supplies the token.
        imm.hideSoftInputFromWindow(topLayout.getWindowToken(), 0);
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager holds no fragment for that
     * position, so after recreation it reuses the restored fragments.
     */
    final class LoginRegisterPagerAdapter extends FragmentPagerAdapter {
        private LoginRegisterActivity host;

        public LoginRegisterPagerAdapter(FragmentManager fm) {
            super(fm);
            host = LoginRegisterActivity.this;
        }

        @Override
        public Fragment getItem(int position) {
            // Must match the casts in instantiateItem: 1 is login, every other position is
            // register.
            if (position == 1) {
                return host.loginFragment;
            } else {
                return host.registerFragment;
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        // Keeps the fields on the fragments the pager actually shows, restored ones included.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            // super returns either a restored fragment or the one from getItem, and the field is
            // pointed at whichever is returned.
            if (position == 1) {
                host.loginFragment = (LoginFragment) fragment;
            } else {
                host.registerFragment = (RegisterFragment) fragment;
            }
            return fragment;
        }
    }

}
