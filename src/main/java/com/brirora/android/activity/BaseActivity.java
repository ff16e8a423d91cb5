/*
 * Provides a base activity for screens that host web content. It wires in shared behaviour:
 * action-bar search with a history popup and barcode scanning, a connectivity error dialog,
 * sharing, image saving, payments, and Weibo, WeChat or phone sign-in. Most actions arrive as
 * local broadcasts with the action "app-notification", and onNotificationEvent routes each one by
 * its "event" extra. Every sign-in path sets mInAuthSso and shows the progress dialog, then ends
 * in bindResult or an AuthListener failure branch, which clear both. onCreate must run before the
 * other methods, since it builds the dialogs, handlers and SDK objects they use; layout, menu and
 * page loading come from overridable hooks.
 */
package com.brirora.android.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.SearchView;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.joan.pruebas.NetworkConnectivityListener;
import com.koushikdutta.urlimageviewhelper.UrlImageViewCallback;
import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.brirora.android.Application;
import com.brirora.android.R;
import com.brirora.android.datasource.UserData;
import com.brirora.android.dialog.NetworkErrorDialog;
import com.brirora.android.dialog.ShareGridDialog;
import com.brirora.android.dialog.UserAuthDialog;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.AuthUtils;
import com.brirora.android.utils.Blur;
import com.brirora.android.utils.DateUtils;
import com.brirora.android.utils.ImageUtils;
import com.brirora.android.utils.MessageCenter;
import com.brirora.android.utils.PingppUtils;
import com.brirora.android.utils.PopupSuggestionsUtils;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.view.BadgeActionBarItem;
import com.brirora.android.view.WSSearchView;
import com.brirora.android.widget.WSRecyclerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the scan button and the query listener for the search view that
 * onCreateOptionsMenu inflates.
 */
public class BaseActivity extends Activity implements View.OnClickListener,
        SearchView.OnQueryTextListener {

    /**
     * onCreate registers it with mConnectivityHandler and CONNECTIVITY_MSG; it listens only
     * between onResume and onPause, and updateConnectivityStatus reads its state.
     */
    private NetworkConnectivityListener mConnectivityListener = new NetworkConnectivityListener();
    /**
     * Message code passed when registering the handler and matched in handleMessage, so both sides
     * use the same value of 0.
     */
    private int CONNECTIVITY_MSG = 0;
    /**
     * True while a sign-in is in progress. A "wechat_auth" event is acted on only while it is set,
     * and bindResult and the failure callbacks clear it.
     */
    private boolean mInAuthSso;
    /**
     * Set by AuthListener.onComplete from the returned bundle; bindByWeibo reads the uid and token
     * from it.
     */
    private Oauth2AccessToken mAccessToken;

    /**
     * Kept from the "share" event because the image may be fetched on a background task first, and
     * the share dialog needs these three values only after that task finishes.
     */
    private String mTempShareTitle;
    private String mTempShareMessage;
    private String mTempShareUrl;

    /**
     * False from onPause until the next onResume. onResume uses it to detect a return from the
     * background, and onNotificationEvent ignores most events while it is false.
     */
    protected boolean mActive;
    private Handler mConnectivityHandler;
    private PingppUtils mPingppUtils;
    /**
     * Set when a payment request is posted and cleared on any activity result.
     */
    protected boolean mInPurchase;
    private PopupSuggestionsUtils mPopupSuggestionsUtils;
    private IWXAPI mWechatApi;
    private SsoHandler mSsoHandler;
    private ProgressDialog mProgressDialog;
    private ShareGridDialog mSharePageDialog;
    private UserAuthDialog mUserAuthDialog;
    private NetworkErrorDialog mNetworkErrorDialog;
    /**
     * Boolean intent extras read once in onCreate; modifyAction checks mChildFlag to keep the
     * action button unchanged on child screens.
     */
    protected boolean mArticleFlag;
    protected boolean mChildFlag;
    protected boolean mProductFlag;
    /**
     * Time of the last full reload as returned by DateUtils.getDateTime. The value 0 means no
     * reload has happened yet, which makes onResume skip its staleness check.
     */
    protected long mLastLoadTime = 0;

    /**
     * Action views taken from the inflated menu. Both stay null until onCreateOptionsMenu finds
     * the matching items, so every user checks for null first.
     */
    protected View mActionBarView;
    protected View mSearchView;

    /**
     * Length of a full JAN code and the two prefixes that refitJANCode pads.
     */
    private final int JAN_CODE_LENGTH = 13;
    private final String JAN_CODE_JP_45 = "45";
    private final String JAN_CODE_JP_49 = "49";

    /**
     * Event name sent to the page when the screen resumes without a full reload.
     */
    protected final String JS_EVENT_RESUME = "resume";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The base layoutResourceId returns 0, so the actual layout comes from an override.
        setContentView(layoutResourceId());
        if (getActionBar() != null) {
            // Passing DISPLAY_SHOW_CUSTOM as the whole option set shows only the custom view and
            // clears the other display flags.
            getActionBar().setDisplayOptions(
                    ActionBar.DISPLAY_SHOW_CUSTOM);
        }
        // Cookie syncing starts here and again on every resume; onPause flushes pending cookies.
        CookieSyncManager.getInstance().startSync();
        // Created on the main thread, so status updates that show or hide the error dialog run on
        // the UI thread.
        mConnectivityHandler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == CONNECTIVITY_MSG) {
                    updateConnectivityStatus();
                }
            }
        };
        mPingppUtils = new PingppUtils(this);
        mInPurchase = false;

        // Tapping a history entry fills the search box and submits it, so it goes through
        // onQueryTextSubmit like typed text; removing an entry deletes it by its position.
        mPopupSuggestionsUtils = new PopupSuggestionsUtils(this,
                new WSRecyclerAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, String item) {
                        if (!TextUtils.isEmpty(item))
                            setSearchQuery(item, true);
                    }

                    @Override
                    public void onItemRemoved(View view, int position) {
                        mPopupSuggestionsUtils.removeQuery(position);
                    }
                });

        mPopupSuggestionsUtils.refreshQueryHistory();

        // The SsoHandler is built once; the "weibo_login" event calls authorize, and the reply is
        // passed back through onActivityResult to authorizeCallBack.
        AuthInfo authInfo = new AuthInfo(this,
                "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com.cn", "all");
        mSsoHandler = new SsoHandler(BaseActivity.this, authInfo);
        // Registering the app id lets the sendReq call in the "wechat_login" branch reach the
        // WeChat app.
        mWechatApi = WXAPIFactory.createWXAPI(this,
                "YOUR_WECHAT_APP_ID", true);
        mWechatApi.registerApp("YOUR_WECHAT_APP_ID");
        mArticleFlag = hasExtra("article");
        mChildFlag = hasExtra("child");
        mProductFlag = hasExtra("product");
        mActive = true;
        mLastLoadTime = 0;
        mSharePageDialog = new ShareGridDialog(this);
        mProgressDialog = new ProgressDialog(this);
        // The dialog is not cancelable, so only hideProgressDialog closes it; the same instance is
        // shared with UserAuthDialog.
        mProgressDialog.setCancelable(false);
        mUserAuthDialog = new UserAuthDialog(this, mProgressDialog);
        mInAuthSso = false;
        hideProgressDialog();
        // Only the handler is registered here; listening starts in onResume.
        mConnectivityListener.registerHandler(mConnectivityHandler,
                CONNECTIVITY_MSG);
        // Every local "app-notification" broadcast reaches onNotificationEvent; onDestroy
        // unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mBroadcastReceiver, new IntentFilter("app-notification"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Listening is paired with stopListening in onPause, so status messages arrive only while
        // the screen is in the foreground.
        mConnectivityListener.startListening(this);
        CookieSyncManager.getInstance().startSync();
        // This block runs only on a return from onPause. The first resume after onCreate skips it
        // because onCreate sets mActive to true.
        if (!mActive) {
            mActive = true;
            if (mPopupSuggestionsUtils != null)
                mPopupSuggestionsUtils.refreshQueryHistory();
            // A spinner left over from a sign-in that was interrupted by leaving the screen is
            // hidden when the auth dialog is still up.
            if (mUserAuthDialog.isShowing()) {
                hideProgressDialog();
            }
            // A full reload happens when the last load is older than 3600 * 23 = 82800 DateUtils
            // units. For example, with a last load at 1000 and a current time of 90000, 1000 <
            // 7200, so fullReload runs; otherwise only the resume event is built.
            if (mLastLoadTime != 0
                    && mLastLoadTime < DateUtils.getDateTime() - 3600 * 23) {
                fullReload();
            } else {
                triggerWebViewEvent(JS_EVENT_RESUME, true);
            }
        }
    }

    /**
     * Sends the Weibo uid and token to the server sign-up. Success passes 0 to bindResult, which
     * means no error, and failure passes the Weibo error string.
     */
    private void bindByWeibo() {
        AuthUtils.signUpSSO("weibo", mAccessToken.getUid(),
                mAccessToken.getToken(), new APIClientResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        Log.i("BRIRORA", String.format("bindByWeibo result : %s", res));
                        MessageCenter.showMessage(2,
                                R.string.weibo_auth_message_ok);
                        bindResult(res, 0);
                    }

                    @Override
                    public void onFailure(Throwable error, String res) {
                        Log.e("BRIRORA", "bindByWeibo failed!" + res);
                        bindResult(res, R.string.signup_weibo_failed);
                    }
                });
    }

    /**
     * Reads openid and access_token from the token JSON. Malformed JSON leaves both empty, so it
     * fails at once without a server call, the same as when either field is missing.
     */
    private void bindByWechat(String tokenString) {
        String openId = "";
        String accessToken = "";
        try {
            JSONObject tokenJson = new JSONObject(tokenString);
            openId = tokenJson.optString("openid", "");
            accessToken = tokenJson.optString("access_token", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(openId) || TextUtils.isEmpty(accessToken)) {
            bindResult("", R.string.send_wechat_auth_failed);
            return;
        }
        AuthUtils.signUpSSO("wechat", openId, accessToken,
                new APIClientResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        Log.i("BRIRORA", String.format("bindByWechat result : %s", res));
                        MessageCenter.showMessage(2,
                                R.string.send_wechat_auth_ok);
                        bindResult(res, 0);
                    }

                    @Override
                    public void onFailure(Throwable error, String res) {
                        Log.e("BRIRORA", "bindByWechat failed!" + res);
                        bindResult(res, R.string.send_wechat_auth_failed);
                    }
                });
    }

    /**
     * The phone number and SMS code take the id and token slots of the shared sign-up call.
     */
    private void bindByPhone(String phoneNumber, final String smsCode) {
        AuthUtils.signUpSSO("phone", phoneNumber, smsCode,
                new APIClientResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String res) {
                        Log.i("BRIRORA", String.format("bindByPhone result : %s", res));
                        bindResult(res, 0);
                    }

                    @Override
                    public void onFailure(Throwable error, String res) {
                        Log.e("BRIRORA", "bindByPhone failed!" + res);
                        bindResult(res, R.string.signup_sso_failed);
                    }
                });
    }

    /**
     * The single end point of every server sign-in; a failedResId of 0 or less means success. The
     * flag and spinner are cleared first, so both paths leave the screen idle.
     */
    private void bindResult(String res, int failedResId) {

        mInAuthSso = false;
        hideProgressDialog();
        if (failedResId <= 0) {
            UserData.getInstance().loginWithServerResult(res, this);
            triggerWebViewEvent("resume", true);
            mUserAuthDialog.hideDialog();
        } else {
            UserData.getInstance().loginFailed();
            MessageCenter.showMessage(0,
                    failedResId);
        }
    }

    /**
     * Offers the WeChat download page. The negative button, labelled wechat_ok, opens that page in
     * a browser, and the positive button, labelled wechat_no, only dismisses the dialog.
     */
    private void showInstallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.wechat_hint));
        builder.setMessage(getString(R.string.wechat_install));
        builder.setNegativeButton(getString(R.string.wechat_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("http://weixin.qq.com/d"));
                        startActivity(i);
                        dialog.dismiss();
                    }
                });
        builder.setPositiveButton(getString(R.string.wechat_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops status messages and flushes cookies, then marks the screen as backgrounded for
        // onResume and onNotificationEvent.
        mConnectivityListener.stopListening();
        CookieSyncManager.getInstance().sync();
        mActive = false;
    }

    @Override
    protected void onDestroy() {
        // The receiver and handler are released before super.onDestroy, which balances the
        // registrations made in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mBroadcastReceiver);
        mConnectivityListener.unregisterHandler(mConnectivityHandler);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Closes the progress and share dialogs before finishing, then applies the pop animations
        // to the exit.
        hideProgressDialog();
        mSharePageDialog.dismissDialog();
        BaseActivity.this.finish();
        overridePendingTransition(R.anim.pop_in, R.anim.pop);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // A menuResourceId of 0 means no menu. When the intent is a product search, the search
        // menu replaces the default one and the query is put back into the box without being
        // submitted.
        int resId = menuResourceId();
        if (resId != 0) {
            String queryText = calcQueryText();
            if (!TextUtils.isEmpty(queryText)) {
                resId = R.menu.actionbar_menu_search;
            }
            getMenuInflater().inflate(resId, menu);

            MenuItem menuItem = menu.findItem(R.id.action_search);
            MenuItem titleItem = menu.findItem(R.id.action_title);

            if (menuItem != null) {
                mSearchView = menu.findItem(R.id.action_search)
                        .getActionView();
                // The scan button routes to onClick, which starts the barcode scanner.
                mSearchView.findViewById(R.id.scan).setOnClickListener(this);
                WSSearchView rnSearchView = (WSSearchView) mSearchView
                        .findViewById(R.id.search);
                rnSearchView.setOnQueryTextListener(this);

                // While the field has focus, the history popup shows under it and the scan button
                // is hidden; losing focus reverses both.
                rnSearchView
                        .setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
                            @Override
                            public void onFocusChange(View view, boolean gainFocus) {
                                if (gainFocus) {
                                    mPopupSuggestionsUtils.showAsDropDown(view);
                                } else {
                                    mPopupSuggestionsUtils.dismissPopup();
                                }
                                mSearchView.findViewById(R.id.scan)
                                        .setVisibility(
                                                gainFocus ? View.GONE
                                                        : View.VISIBLE);
                            }
                        });
                if (!TextUtils.isEmpty(queryText)) {
                    setSearchQuery(queryText, false);
                }
            }

            if (titleItem != null) {
                mActionBarView = menu.findItem(R.id.action_title)
                        .getActionView();
            }
        }
        return true;
    }

    /**
     * Returns false when there is no intent, no extras or no such key.
     */
    private boolean hasExtra(String key) {
        return getIntent() != null
                && getIntent().getExtras() != null
                && getIntent().getExtras()
                        .getBoolean(key, false);

    }

    /**
     * Returns the query only when the "search" extra is true and the "url" extra contains
     * "products?q=". For example, "ui/products?q=red%20shoes" is cut 11 characters after the
     * match, giving "red%20shoes", which decodes to "red shoes".
     */
    private String calcQueryText() {
        String queryText = null;
        if (getIntent() != null && getIntent().getExtras() != null) {
            boolean searchFlag = getIntent().getExtras()
                    .getBoolean("search", false);
            String url = getIntent().getExtras().getString("url", null);
            if (searchFlag && !TextUtils.isEmpty(url)) {
                int productPathIndex = url.indexOf("products?q=");
                if (productPathIndex >= 0) {
                    queryText = url.substring(productPathIndex + 11);
                    try {
                        queryText = URLDecoder.decode(queryText,
                                "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        queryText = Uri.decode(queryText);
                    }
                }
            }
        }
        return queryText;
    }

    /**
     * Forwards every broadcast to onNotificationEvent, so an override of that method changes how
     * all events are handled.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onNotificationEvent(intent);
        }

    };

    /**
     * Shows the dialog only when it is hidden and the activity is not finishing, so a second
     * request while it is up keeps the first message.
     */
    private void showProgressDialog(String message) {
        if (mProgressDialog != null && !mProgressDialog.isShowing() &&
                !isFinishing()) {
            mProgressDialog.setMessage(message);
            mProgressDialog.show();
        }
    }

    /**
     * Clears the message on dismiss so the next show does not display stale text.
     */
    private void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing() &&
                !isFinishing()) {
            mProgressDialog.dismiss();
            mProgressDialog.setMessage("");
        }
    }

    /**
     * Empty hooks for subclasses: page loading, full reload (which here only records the time),
     * the menu, the layout and whether this is the root screen.
     */
    protected void loadPath(String path) {
    }

    protected void fullReload() {
        mLastLoadTime = DateUtils.getDateTime();
    }

    protected int menuResourceId() {
        return R.menu.actionbar_menu_webview;
    }

    protected int layoutResourceId() {
        return 0;
    }

    protected boolean isRootActivity() {
        return false;
    }

    /**
     * Builds and returns a javascript: URL. With triggerAction set, ("resume", null) gives
     * "javascript:ws.trigger('ws.resume')" and args "1" gives
     * "javascript:ws.trigger('ws.resume',1)"; without it, "setAuthToken('x')" gives
     * "javascript:ws.setAuthToken('x')".
     */
    protected String triggerWebViewEvent(String eventName, String args,
            boolean triggerAction) {
        String eventScript;
        if (triggerAction) {
            eventScript = "javascript:ws.trigger('ws." + eventName + "'";
            if (args != null) {
                eventScript += "," + args;
            }
            eventScript += ")";
        } else {
            eventScript = "javascript:ws." + eventName;
        }
        return eventScript;
    }

    /**
     * Passes null args, so no argument list follows the event name.
     */
    protected void triggerWebViewEvent(String eventName, boolean triggerAction) {
        triggerWebViewEvent(eventName, null, triggerAction);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.scan) {
            initiateScan();
        }
    }

    /**
     * Returns true only for a non-empty query, after saving it to history. The root screen clears
     * the box and opens a routed path after 100 ms; other screens load the product path in place
     * and drop focus.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        WSSearchView searchView = (WSSearchView) mSearchView
                .findViewById(R.id.search);
        boolean ret = false;
        if (!TextUtils.isEmpty(query)) {
            String _query, urlPath;
            try {
                _query = URLEncoder.encode(query, "UTF-8");
                // The path is encoded a second time as a whole. For example, "red shoes" becomes
                // "red+shoes", and the path becomes "products%3Fq%3Dred%2Bshoes", so the router
                // receives it as a single path segment between "ui/" and "/search".
                urlPath = URLEncoder.encode("products?q=" + _query, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                _query = Uri.encode(query);
                urlPath = Uri.encode("products?q=" + _query);
            }
            mPopupSuggestionsUtils.saveRecentQuery(query);
            mPopupSuggestionsUtils.refreshQueryHistory();

            if (isRootActivity()) {
                setSearchQuery("", false);
                final String _path = "ui/" + urlPath + "/search";
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        URLRouter.getInstance().open(_path);
                    }
                }, 100);
            } else {
                loadPath("products?q=" + _query);
                searchView.clearFocus();
            }
            ret = true;
        }
        return ret;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        return false;
    }

    protected void onNotificationEvent(Intent intent) {
        // The first three events are handled even in the background; all later ones return early
        // unless the screen is active.
        String event = intent.getStringExtra("event");
        if ("auth_token".equals(event)) {
            // The cached token is inserted inside single quotes and sent with triggerAction false,
            // giving "javascript:ws.setAuthToken('<token>')".
            String js = String.format("setAuthToken('%s')",
                    UserData.getInstance().getCachedToken());
            triggerWebViewEvent(js, false);
        } else if ("hide".equals(event)) {
            hideProgressDialog();
        } else if ("wechat_auth".equals(event) && mInAuthSso) {
            bindByWechat(intent.getStringExtra("token_string"));
        }
        if (!mActive)
            return;
        if ("auth".equals(event)) {
            mUserAuthDialog.showDialog();
        } else if ("loading".equals(event)) {
            showProgressDialog(intent.getStringExtra("message"));
        } else if ("share".equals(event)) {
            handleShareAction(intent);
        } else if ("save_image".equals(event)) {
            saveImageFile(intent.getStringExtra("url"));
        } else if ("pingpp_pay".equals(event)) {
            // The payment outcome comes back through onActivityResult, which clears mInPurchase.
            mPingppUtils.postPaymentRequest(intent.getStringExtra("payload"),
                    intent.getStringExtra("paymentId"));
            mInPurchase = true;
        } else if ("edit_action".equals(event)) {
            modifyAction(intent.getStringExtra("title"),
                    intent.getStringExtra("action-name"));
        } else if ("wechat_login".equals(event)) {
            // When WeChat is missing, the spinner and flag set just above are undone and the
            // install prompt is shown. Otherwise an auth request is sent, and the flow continues
            // when a "wechat_auth" event carries the token string.
            mInAuthSso = true;
            showProgressDialog(getString(R.string.composer_auth_content_message));
            if (!mWechatApi.isWXAppInstalled()) {
                showInstallDialog();
                hideProgressDialog();
                mInAuthSso = false;
            } else {
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = ((Application) getApplication())
                        .calcAuthCheckState();
                mWechatApi.sendReq(req);
            }
        } else if ("weibo_login".equals(event)) {
            // The result of authorize arrives in AuthListener.
            mInAuthSso = true;
            showProgressDialog(getString(R.string.composer_auth_content_message));
            mSsoHandler.authorize(new AuthListener());
        } else if ("phone_login".equals(event)) {
            // Phone sign-in goes straight to the server with the number and code from the event.
            mInAuthSso = true;
            showProgressDialog(getString(R.string.composer_auth_content_message));
            String phoneNumber = intent.getStringExtra("phone_number");
            String smsCode = intent.getStringExtra("sms_code");
            bindByPhone(phoneNumber, smsCode);
        } else if ("show_message".equals(event)) {
            // Here the message type is a string, unlike the integer types used by the sign-in
            // handlers.
            String type = intent.getStringExtra("type");
            String message = intent.getStringExtra("message");
            MessageCenter.showMessage(type, message);
        }
    }

    protected void modifyAction(String title, final String actionName) {
        // Acts only once the title action view exists, the screen is active and it is not a child
        // screen. The button shows only for a logged-in user with a non-empty actionName, and
        // tapping it builds the event for actionName.
        if (mActionBarView != null && mActive && !mChildFlag) {
            BadgeActionBarItem btnAction = (BadgeActionBarItem) mActionBarView
                    .findViewById(R.id.action);
            if (!TextUtils.isEmpty(actionName)
                    && UserData.getInstance().isLogin()) {
                btnAction.setIconText(title);
                btnAction.setIconSize(16);
                btnAction.setVisibility(View.VISIBLE);
                btnAction.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        triggerWebViewEvent(actionName, true);
                    }
                });
            } else {
                // Keeps the layout space but hides the button and drops the old listener, so a
                // hidden button does nothing.
                btnAction.setVisibility(View.INVISIBLE);
                btnAction.setOnClickListener(null);
            }
        }
    }

    // Called when loading completes. This method may be overridden by
    // the instance of this class.
    protected void setLoadComplete() {
    }

    // Called when a network error happens. This method may be
    // overridden by the instance of this class.
    protected void setNetWorkError() {
    }

    /**
     * Hide the dialog, which pops up when the network is disconnected from the
     * device.
     *
     * @return returns true if the dialog was actually hid, false otherwise.
     */
    protected boolean hideNetworkError() {
        // hide keeps the dialog instance, so onNetworkError can show the same one again.
        if (mNetworkErrorDialog != null && mNetworkErrorDialog.isShowing()) {
            mNetworkErrorDialog.hide();
            return true;
        }
        return false;
    }

    /**
     * If there's no network, report a network error.
     * <p/>
     * If there is a network connection, make sure the dialog is gone.
     */
    private void updateConnectivityStatus() {
        // Runs on the UI thread from mConnectivityHandler; any state other than NOT_CONNECTED
        // counts as online.
        NetworkConnectivityListener.State state = mConnectivityListener.getState();
        if (state == NetworkConnectivityListener.State.NOT_CONNECTED) {
            onNetworkError();
        } else {
            hideNetworkError();
        }
    }

    public void onLoadComplete() {
        setLoadComplete();
    }

    public void onNetworkError() {
        // The dialog is created on first use. It is shown only when hidden and not finishing, but
        // setNetWorkError runs on every call, even when the dialog is already up.
        if (mNetworkErrorDialog == null) {
            mNetworkErrorDialog = new NetworkErrorDialog(this);
        }
        if (!mNetworkErrorDialog.isShowing() &&
                !isFinishing()) {
            mNetworkErrorDialog.show();
        }
        setNetWorkError();
    }

    /**
     * A non-empty "img" value is turned into a full URL and fetched in the background before
     * sharing; otherwise the share dialog opens at once without an image.
     */
    private void handleShareAction(Intent intent) {
        String img = intent.getStringExtra("img");
        mTempShareTitle = intent.getStringExtra("title");
        mTempShareMessage = intent.getStringExtra("message");
        mTempShareUrl = intent.getStringExtra("url");
        if (img != null && !img.equals("")) {
            new GetShareImageTask(APIClient.getUrlFromPath(img)).execute();
        } else {
            shareWithoutImage();
        }
    }

    /**
     * Downloads the share image into the public Pictures folder as "saved_temp_image_<md5 of
     * url>.jpg". An existing file with that name is reused instead of downloading again. Any
     * exception, or an image that cannot be decoded, yields null, so the share still proceeds
     * without an image.
     */
    private class GetShareImageTask extends AsyncTask<Void, Void, Uri> {

        String mImageUrl;

        public GetShareImageTask(String imageUrl) {
            mImageUrl = imageUrl;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before the download, so the spinner covers the whole fetch.
            showProgressDialog(getString(R.string.composer_share_content_message));
        }

        @Override
        protected Uri doInBackground(Void... params) {
            Uri ret = null;
            if (mImageUrl != null && !mImageUrl.equals("")) {
                try {
                    File imageFile;
                    String nameInUrl = StringUtils.md5(mImageUrl);
                    String fileName = "saved_temp_image_" + nameInUrl
                            + ".jpg";
                    imageFile = new File(
                            Environment
                                    .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            fileName);
                    if (imageFile.exists()) {
                        ret = Uri.fromFile(imageFile);
                    } else {
                        URL url = new URL(mImageUrl);
                        InputStream inputStream = url.openStream();
                        Bitmap image;
                        try {
                            image = BitmapFactory.decodeStream(
                                    inputStream, null, null);
                        } finally {
                            // The stream is closed even when decoding throws.
                            inputStream.close();
                        }
                        if (image != null) {
                            int screenWidth = getResources()
                                    .getDisplayMetrics().widthPixels;
                            // Only wider images are scaled, keeping the aspect ratio. For example,
                            // 1600x1200 on a 1080-pixel-wide screen gives a height of 1080 * 1200
                            // / 1600 = 810.
                            if (image.getWidth() > screenWidth) {
                                int newHeight = screenWidth * image.getHeight()
                                        / image.getWidth();
                                image = ImageUtils.getScaledBitmap(
                                        image, screenWidth, newHeight);
                            }
                            FileOutputStream outputStream = new FileOutputStream(
                                    imageFile);
                            try {
                                // Written as JPEG at quality 100; the stream is closed even if
                                // compress throws.
                                image.compress(Bitmap.CompressFormat.JPEG, 100,
                                        outputStream);
                            } finally {
                                outputStream.close();
                            }
                            ret = Uri.fromFile(imageFile);
                        }
                    }
                } catch (Exception e) {
                }

            }
            return ret;
        }

        @Override
        protected void onPostExecute(Uri imageUri) {
            // Runs on the UI thread; imageUri may be null, and the share then goes ahead without
            // an image.
            hideProgressDialog();
            shareWithImage(imageUri);
        }
    }

    private void saveImageFile(String imageUrl) {
        final String fileName = imageUrl
                .substring(imageUrl.lastIndexOf("/") + 1);
        Log.i("BRIRORA", "save image : " + imageUrl + " to local : " + fileName);
        UrlImageViewHelper.loadUrlDrawable(this, imageUrl,
                new UrlImageViewCallback() {
                    @Override
                    public void onLoaded(ImageView imageView, Bitmap bitmap,
                            String imageUrl, boolean loadedFromCache) {
                        // The failure branch leaves any spinner as it is; only a successful save
                        // hides it.
                        if (bitmap == null) {
                            MessageCenter.showMessage(
                                    0, "图片保存失败");
                        } else {
                            ImageUtils.saveToGallery(fileName, bitmap,
                                    BaseActivity.this);
                            MessageCenter.showMessage(
                                    0, "图片保存成功");
                            hideProgressDialog();
                        }
                    }
                });
    }

    private void shareWithoutImage() {
        shareWithImage(null);
    }

    private void shareWithImage(Uri imageUri) {
        // A null uri gives the text-only set of share targets.
        mSharePageDialog.queryTargetIntents(imageUri);
        showShareGridDialog();
    }

    private void showShareGridDialog() {
        // Opens the dialog only when hidden, passing a blurred capture of the content view
        // (Blur.blurView with 20) along with the stored title, message and url.
        if (!mSharePageDialog.isShowing()) {
            mSharePageDialog
                    .showShareDialog(Blur.blurView(this,
                            findViewById(android.R.id.content), 20),
                            mTempShareTitle, mTempShareMessage, mTempShareUrl);
        }
    }

    private void initiateScan() {
        // The scan result returns through onActivityResult and is parsed there.
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.setPrompt(getString(R.string.scan_prompt_message));
        intentIntegrator.initiateScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to the payment helper, the Weibo SSO handler and the scan parser in
        // turn, and mInPurchase is cleared on any result.
        super.onActivityResult(requestCode, resultCode, intent);
        if (mPingppUtils != null) {
            mInPurchase = false;
            mPingppUtils.parseActivityResult(requestCode, resultCode, intent);
        }
        if (mSsoHandler != null) {
            mSsoHandler
                    .authorizeCallBack(requestCode, resultCode, intent);
        }
        final IntentResult scanResult = IntentIntegrator
                .parseActivityResult(requestCode, resultCode, intent);
        // A non-empty scan fills and submits the search after 250 ms; without a search view the
        // result is dropped.
        if (scanResult != null
                && !TextUtils.isEmpty(scanResult.getContents())
                && mSearchView != null) {
            Handler mHandler = new Handler();
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    setSearchQuery(refitJANCode(scanResult.getContents()),
                            true);
                }
            }, 250);
        }
    }

    // Left-pads short Japanese JAN codes (starting with 45 or 49) with zeros.
    private String refitJANCode(String query) {
        // Pads only all-digit codes shorter than 13 that start with 45 or 49. For example,
        // "4901234" has 7 digits, so six zeros are prepended to give "0000004901234"; codes of any
        // other shape pass through unchanged.
        if (query.length() < JAN_CODE_LENGTH && TextUtils.isDigitsOnly(query)
                && (query.startsWith(JAN_CODE_JP_45) || query.startsWith(JAN_CODE_JP_49))) {
            int queryLength = query.length();
            StringBuilder queryBuilder = new StringBuilder();
            while (queryLength < JAN_CODE_LENGTH) {
                queryBuilder.append("0");
                queryLength++;
            }
            queryBuilder.append(query);
            query = queryBuilder.toString();
        }
        return query;
    }

    /**
     * With autoSubmit true, setQuery submits the text, which reaches onQueryTextSubmit. Clearing
     * focus closes the history popup through the focus listener.
     */
    protected void setSearchQuery(String query, boolean autoSubmit) {
        if (mSearchView != null) {
            WSSearchView searchView = (WSSearchView) mSearchView
                    .findViewById(R.id.search);
            if (searchView != null) {
                searchView.setQuery(query, autoSubmit);
                searchView.clearFocus();
            }
        }
    }

    /**
     * Receives the Weibo SSO outcome started in the "weibo_login" branch; each path either
     * continues to the server or clears mInAuthSso and the spinner.
     */
    private class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // A valid session moves on to the server; otherwise the failure message includes the
            // returned "code" when there is one.
            if (mAccessToken.isSessionValid()) {
                bindByWeibo();
            } else {
                mInAuthSso = false;
                String code = values.getString("code");
                String message = getString(R.string.weibo_auth_message_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Log.d("BRIRORA", "error happend. code=" + code + " msg=" + values.getString("message"));
                hideProgressDialog();
                MessageCenter.showMessage("error", message);
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.d("BRIRORA", "error: " + e.getMessage(), e);
            mInAuthSso = false;
            boolean hasWeibo = false;
            try {
                ApplicationInfo info = getPackageManager()
                        .getApplicationInfo("com.sina.weibo", 0);
                if (info != null && "com.sina.weibo".equals(info.packageName)) {
                    hasWeibo = true;
                }
            } catch (Exception e1) {
            }
            hideProgressDialog();
            if (!hasWeibo) {
                MessageCenter.showMessage("error",
                        getString(R.string.weibo_auth_message_error));
            }
        }

        @Override
        public void onCancel() {
            // Cancelling clears the sign-in flag and spinner, then tells the user.
            mInAuthSso = false;
            hideProgressDialog();
            MessageCenter.showMessage("error",
                    getString(R.string.weibo_auth_message_cancel));
        }
    }

}
