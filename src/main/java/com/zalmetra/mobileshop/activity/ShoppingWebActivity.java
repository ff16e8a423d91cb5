/*
 * Hosts a WebView for the URL passed in the launching Intent and gives a native JavaScript bridge
 * only to pages whose host matches the configured trusted-host list. Every link the page follows
 * goes through shouldOverrideUrlLoading. Links on the app's own scheme with the "webview" host are
 * handled here: closing the screen, starting third-party authorization, or storing a sign-in
 * result. Other links go to UrlRouter, and any link it declines is loaded in this WebView after
 * updateBridge re-checks the target host. Authorization results come back as bus events, service
 * responses, activity results or the Weibo callback, and most of these paths end by reloading the
 * page so it shows the new login state.
 */
package com.zalmetra.mobileshop.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.model.InviterService;
import com.zalmetra.mobileshop.model.UserService;
import com.zalmetra.mobileshop.model.SignHelper;
import com.zalmetra.mobileshop.share.ShareHelper;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.web.JavascriptNative;

import com.shared.bus.event.BusEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通过webview加载网页的Activity
 */
public class ShoppingWebActivity extends BaseActivity {
    /**
     * Share button in the title bar; onInitShare makes it visible when a page on a trusted host
     * reports its share data through the bridge.
     */
    ImageView shareView;
    /**
     * Stays null until the bridge supplies share data; while it is null, tapping the share button
     * does nothing.
     */
    SHARE share;
    private TextView titleView;

    private WebView webView;
    private JavascriptNative jsNative;
    private String url;
    private LoadingView loadingView;
    /**
     * Set by onReceivedError and cleared at each page start, so onPageFinished leaves the
     * network-error view up instead of hiding it.
     */
    private boolean loadError;
    /**
     * Used both as a prefix test on raw URLs and as the exact scheme a parsed URL must have.
     */
    private static String SCHEME = "zalmetra";
    private static String HOST_WEBVIEW = "webview";

    private UserService userService;
    private InviterService inviterService;
    private SignHelper signHelper;

    private static int REQUEST_BIND_PHONE = 1;
    private AuthInfo authInfo;
    private SsoHandler ssoHandler;

    /**
     * The URL travels as the "url" extra, which onCreate reads; an empty value makes the new
     * screen show a toast and close.
     */
    public static void start(Context activity, String url) {
        Intent intent = new Intent(activity, ShoppingWebActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    /**
     * Setup order matters: the services are created first, the bridge is created only for a
     * trusted start URL, the WebView clients and settings are applied before the first loadUrl,
     * and EventBus registration comes last.
     */
    @Override
    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each service registers this activity as its listener, so the results of bind, login and
        // share requests all arrive in onResponse.
        userService = new UserService(this);
        userService.addListener((RequestListener) this);
        inviterService = new InviterService(this);
        inviterService.addListener((RequestListener) this);
        signHelper = new SignHelper(this);
        signHelper.addListener((RequestListener) this);

        setContentView(R.layout.webview);
        url = getIntent().getStringExtra("url");
        // With no URL, the screen closes before any view or WebView is set up, and the return
        // keeps the rest of onCreate from running.
        if (TextUtils.isEmpty(url)) {
            ToastUtils.show(this, "地址已失效，请刷新数据重新打开");
            finish();
            return;
        }
        // Trust is checked once for the start URL and decides whether the bridge object is created
        // at all; if it is not, jsNative stays null and updateBridge can only remove the interface
        // later.
        boolean isTrustedHost = isTrustedHost(url);
        titleView = (TextView) findViewById(R.id.top_view_text);
        ImageView back = (ImageView) findViewById(R.id.top_view_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        shareView = (ImageView) findViewById(R.id.top_view_share);
        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (share != null)
                    DialogUtils.showShareDialog(ShoppingWebActivity.this, share);
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webView.reload();
            }
        });
        webView = (WebView) findViewById(R.id.webView);

        // Remote debugging of web contents is turned on only in debug builds on KitKat or later.
        if (AppConfig.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        // only pages on trusted hosts get the native JS bridge
        if (isTrustedHost) {
            jsNative = new JavascriptNative(this, new JavascriptNative.JsFunCallListener() {
                @Override
                public void onInitShare(final String url, final String title, final String content, final String imgUrl) {
                    // WebView calls JavaScript interface methods on a background thread, so the
                    // view and field updates are posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            shareView.setVisibility(View.VISIBLE);
                            share = new SHARE();
                            share.description = content;
                            share.imageUrl = imgUrl;
                            share.url = url;
                            share.title = title;
                        }
                    });
                }
            });
            // This interface name must match the one updateBridge adds and removes.
            webView.addJavascriptInterface(jsNative, "ZalmetraJsObject");
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadingView.showLoading();
                loadError = false;
            }

            // Returns true on every path, so the WebView never navigates by itself. App-scheme
            // "webview" actions are tried first, then the weixin_login shortcut, then UrlRouter,
            // and finally an in-place load.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (handleSchemeUrl(url)) {
                    return true;
                } else {
                    String path = null;
                    if (!TextUtils.isEmpty(url) && url.startsWith(SCHEME)) {
                        Uri uri = Uri.parse(url);
                        String scheme = uri.getScheme();
                        String host = uri.getHost();
                        if ("zalmetra".equals(scheme) && "mall".equals(host)) {
                            path = uri.getLastPathSegment();
                        }
                    }
                    // A signed-in user whose weixin account is already bound gets a reload instead
                    // of a login flow; every other case falls through to routing.
                    if ("weixin_login".equals(path)) {
                        if (UserSession.isLoggedIn()) {
                            USER_INFO user = USER_INFO.getInstance();
                            if (user.weixinBound) {
                                webView.reload();
                                return true;
                            }
                        }
                    }
                    // When UrlRouter does not take the URL, the bridge is updated before loading,
                    // because an interface change only takes effect at the next page load.
                    if (!UrlRouter.route(ShoppingWebActivity.this, url, false)) {
                        updateBridge(view, url);
                        view.loadUrl(url);
                    }
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // After an error the error view stays up; otherwise a finished load hides the
                // loading overlay.
                if (!loadError) {
                    loadingView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingView.showNetworkError();
                loadError = true;
            }
        });
        // A 25 percent initial scale together with a wide viewport and overview mode starts pages
        // zoomed out to fit; the built-in zoom works without on-screen zoom buttons.
        webView.setInitialScale(25);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // Appends a marker to the default user agent string, which servers and page scripts can
        // read.
        settings.setUserAgentString(settings.getUserAgentString() + " zalmetra_agent_android");
        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The title bar follows the title of each page as it loads.
                titleView.setText(title);
            }
        };
        webView.setWebChromeClient(chromeClient);
        webView.getSettings().setDomStorageEnabled(true);
        webView.loadUrl(url);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lifecycle calls are passed on to the WebView so it pauses and resumes its page
        // processing along with the activity.
        webView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        webView.onPause();
    }

    /**
     * Events are dispatched by numeric type and subtype. In type 5 the data is an authorization
     * code: subtype 3 binds it to the signed-in account or logs in with it through userService,
     * and subtype 4 sends it through signHelper. Type 4 passes a share type and URL to
     * inviterService, type 9 reloads the page, and all other types are ignored.
     */
    @Subscribe
    public void onEvent(BusEvent busEvent) {
        int type = busEvent.getType();
        if (type == 5) {
            String code = busEvent.getData();
            if (busEvent.getSubType() == 3) {
                if (UserSession.isLoggedIn()) {
                    userService.bindOauth(code, "weixin");
                } else {
                    userService.loginForOauth(code, "weixin");
                }
            } else if (busEvent.getSubType() == 4) {
                signHelper.loginForOauth("weixin", code);
            }
        } else if (type == 4) {
            String url = busEvent.getData();
            int shareType = busEvent.getSubType();
            inviterService.shareActivity(shareType, url);
        } else if (9 == type) {
            webView.reload();
        }
    }

    @Override
    public final void onResponse(String requestName, JSONObject data, AjaxStatus status) throws JSONException {
        if ("User.bindOauthIdByToken".equals(UserService.getApiName(requestName))) {
            webView.reload();
        } else if ("User.loginForOauth".equals(UserService.getApiName(requestName))) {
            // If the login created no session, the user is sent to BindPhoneActivity with the
            // oauth code and type that userService kept from the request.
            if (UserSession.isLoggedIn()) {
                webView.reload();
            } else {
                BindPhoneActivity.start(this, userService.oauthCode, userService.oauthType);
            }
        } else if ("Activity.shareActivity".equals(InviterService.getApiName(requestName))) {
            webView.reload();
        } else if ("BriroraUser.loginForOauth".equals(SignHelper.getApiName(requestName))) {
            // Saves the new session token before reloading the page.
            KeyboardUtils.save(this, UserSession.getCurrentToken());
            webView.reload();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the phone-binding request reloads the page; any other result code
        // shows a failure toast.
        if (requestCode == REQUEST_BIND_PHONE) {
            if (resultCode == RESULT_OK) {
                webView.reload();
            } else {
                ToastUtils.show(this, "绑定失败");
            }
        }
        // Once an SsoHandler exists, every activity result is also passed to it so that Weibo
        // single sign-on can finish.
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    @Override
    protected final void onReload() {
        super.onReload();
        updateBridge(webView, url);
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back steps through WebView history first and leaves the screen only when there is no
        // earlier page.
        if (webView.canGoBack()) {
            WebBackForwardList history = webView.copyBackForwardList();
            // Index current minus one is the entry goBack will show, so the bridge is set for that
            // page before going back.
            WebHistoryItem previous = history.getItemAtIndex(history.getCurrentIndex() - 1);
            if (previous != null) {
                updateBridge(webView, previous.getUrl());
            }
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The WebView is destroyed when the activity's window detaches.
        webView.destroy();
    }

    /** Only pages on trusted hosts get the bridge; a change takes effect at the next page load. */
    private void updateBridge(WebView view, String target) {
        // The bridge is added only if it was created in onCreate and the target is non-empty and
        // on a trusted host; in every other case the interface is removed.
        if (jsNative != null && !TextUtils.isEmpty(target) && isTrustedHost(target)) {
            view.addJavascriptInterface(jsNative, "ZalmetraJsObject");
        } else {
            view.removeJavascriptInterface("ZalmetraJsObject");
        }
    }

    /**
     * Returns true at the first entry in AppConfig.trustedHosts that matches the URL's host. It
     * returns false when the URL or its host is empty or when no non-empty entry matches.
     */
    private static boolean isTrustedHost(String url) {
        boolean flag = false;
        String host = Uri.parse(url).getHost();
        if (!TextUtils.isEmpty(url)) {
            for (String str : AppConfig.trustedHosts) {
                if (!TextUtils.isEmpty(host) && !TextUtils.isEmpty(str) && matchesHost(host, str)) {
                    return true;
                }
            }
        }
        return flag;
    }

    /**
     * An entry with a leading dot matches the bare domain and any subdomain: ".example.com"
     * matches "example.com" and "m.example.com". An entry without a dot matches the exact host or
     * a subdomain: "example.com" matches "a.example.com" but not "badexample.com".
     */
    private static boolean matchesHost(String host, String domain) {
        if (domain.startsWith(".")) {
            return host.endsWith(domain) || host.equals(domain.substring(1));
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Returns true when the URL was consumed. Only URLs with scheme SCHEME and host "webview" are
     * handled. The path "close" finishes the screen, "xtj_auth" starts weixin or weibo
     * authorization, and "xtj_sign_success" stores sign-in data. Any other path returns false, so
     * the caller routes the URL instead.
     */
    private boolean handleSchemeUrl(String url) {
        String path = null;
        boolean flag = false;
        // The prefix test is only a quick filter; the parsed scheme and host must then match
        // exactly.
        if (!TextUtils.isEmpty(url) && url.startsWith(SCHEME)) {
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            if (!SCHEME.equals(scheme) || !HOST_WEBVIEW.equals(host)) {
                return false;
            }

            path = uri.getLastPathSegment();
            if (!TextUtils.isEmpty(path)) {
                if ("close".equals(path)) {
                    finish();
                    flag = true;
                } else if ("xtj_auth".equals(path)) {
                    String type = uri.getQueryParameter("type");
                    if ("weixin".equals(type)) {
                        ShareHelper.getInstance(this).requestAuth(4);
                    } else if ("weibo".equals(type)) {
                        // AuthInfo and SsoHandler are created once and reused; the handler is kept
                        // in a field so onActivityResult can pass results to it.
                        if (authInfo == null) {
                            authInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com.cn",
                                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
                        }
                        if (ssoHandler == null) {
                            ssoHandler = new SsoHandler(this, authInfo);
                        }
                        ssoHandler.authorize(new WeiboAuthCallback());
                    }
                    flag = true;
                } else if ("xtj_sign_success".equals(path)) {
                    // Trust is checked against the page currently shown, not the link. From an
                    // untrusted page the link is still consumed, so it is neither routed nor
                    // loaded.
                    String currentUrl = webView.getUrl();
                    if (TextUtils.isEmpty(currentUrl) || !isTrustedHost(currentUrl)) {
                        return true;
                    }
                    // The "data" query parameter is JSON with a "token" and a "user_info" object.
                    // It updates the USER_INFO singleton and the session, then saves the token. A
                    // parse failure is only logged, and the URL still counts as handled.
                    String data = uri.getQueryParameter("data");
                    try {
                        JSONObject object = new JSONObject(data);
                        String token = object.optString("token");
                        USER_INFO info = USER_INFO.getInstance();
                        info.fromJson(object.optJSONObject("user_info"));
                        UserSession.getInstance().update(info.userId, token);
                        KeyboardUtils.save(UserSession.getInstance().getToken());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Receives the Weibo SSO result. A valid token is packed with the uid, refresh token, expiry
     * time and phone number into a JSON string and sent through signHelper.loginForOauth with type
     * "weibo".
     */
    final class WeiboAuthCallback implements WeiboAuthListener {
        private ShoppingWebActivity activity = ShoppingWebActivity.this;

        @Override
        public final void onComplete(Bundle values) {
            System.out.println("回调了onComplete方法");
            Oauth2AccessToken oauth2AccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (oauth2AccessToken.isSessionValid()) {
                JSONObject object = new JSONObject();
                try {
                    object.put("weibo_uid", oauth2AccessToken.getUid());
                    object.put("weibo_access_token", oauth2AccessToken.getToken());
                    object.put("weibo_refresh_token", oauth2AccessToken.getRefreshToken());
                    object.put("expire_time", oauth2AccessToken.getExpiresTime());
                    object.put("phone_num", oauth2AccessToken.getPhoneNum());
                    signHelper.loginForOauth("weibo", object.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtils.show(this.activity, "授权失败");
                }
            } else {
                // For an invalid session, the error code in the result bundle is appended to the
                // toast when one is present.
                String code = values.getString("code");
                String message = "微博授权失败";
                if (!TextUtils.isEmpty(code)) {
                    message = message + ",失败码: " + code;
                }
                ToastUtils.show(this.activity, message);
            }
        }

        @Override
        public final void onCancel() {
            ToastUtils.show(this.activity, "取消登录");
        }

        @Override
        public final void onWeiboException(WeiboException e) {
            ToastUtils.show(this.activity, "微博登录失败，请重试");
        }
    }

    /**
     * Sets up AuthInfo and SsoHandler lazily, using the given activity, and starts Weibo
     * authorization with the same callback as the xtj_auth weibo branch.
     */
    private void authorizeWeibo(Activity activity) {
        if (authInfo == null) {
            authInfo = new AuthInfo(activity, "YOUR_WEIBO_APP_KEY", "http://www.sina.com.cn",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        }
        if (ssoHandler == null) {
            ssoHandler = new SsoHandler(activity, authInfo);
        }
        ssoHandler.authorize(new WeiboAuthCallback());
    }
}
