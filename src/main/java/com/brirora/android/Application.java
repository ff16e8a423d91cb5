/*
 * Sets up process-wide state when the app process starts: cookie handling, the cache, the API
 * client with a user agent built from the WebView agent plus package and device details, and the
 * router, tracker, font, user, cart and message singletons, each handed a context. It also keeps
 * data that activities can reach through the Application object: the AppUpdater instance, a search
 * keyword list filled by an asynchronous request, and an auth-check value that stays null until
 * calcAuthCheckState() runs. It overrides startActivity so launches through this context go ahead
 * only when some activity resolves the intent, with a custom animation on API 16 and later.
 */
package com.brirora.android;

import android.annotation.TargetApi;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.brirora.android.datasource.CartDataStore;
import com.brirora.android.datasource.UserData;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.AppUpdater;
import com.brirora.android.utils.CacheManager;
import com.brirora.android.utils.FontUtils;
import com.brirora.android.utils.MessageCenter;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.utils.WSTracker;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Application extends android.app.Application {

    private boolean mEnterBackground;
    private AppUpdater mAppUpdater;

    @Override
    public void onCreate() {
        super.onCreate();

        mEnterBackground = false;

        //init cookie
        CookieSyncManager.createInstance(this);

        // Cookies are accepted through the shared CookieManager, the same store the app's WebViews
        // use.
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        CacheManager.createInstance(this);
        // The API client gets its context and user agent here, before any request such as
        // getSearchKeywords() can be sent through it.
        initAPIClient();
        URLRouter.getInstance().setContext(getApplicationContext());
        initRNTracker();
        FontUtils.setContext(this);
        UserData.getInstance().setContext(this);
        CartDataStore.getInstance().setContext(this);
        MessageCenter.initiate(this);
        // Kept in a field so that getAppUpdater() hands every caller the same instance.
        mAppUpdater = AppUpdater.getInstance();
    }

    public AppUpdater getAppUpdater() {
        return mAppUpdater;
    }

    private void initAPIClient() {
        // The resulting agent looks like "<WebView agent>
        // com.brirora.android/<versionName>/<versionCode>/<9-char hash> (<device> <brand>
        // <model>/<release>)".
        String userAgent = getUserAgent(getApplicationContext());
        userAgent += " com.brirora.android";
        // If the package lookup throws, nothing after getPackageInfo runs, so the agent ends at "
        // com.brirora.android" with no version, hash or device part.
        try {
            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            userAgent += "/" + packageInfo.versionName;
            userAgent += "/" + packageInfo.versionCode;
            userAgent += "/" + getSessionHash();
            userAgent += " (" + Build.DEVICE + " " + Build.BRAND + " " + Build.MODEL;
            userAgent += "/" + Build.VERSION.RELEASE;
            userAgent += ")";
        } catch (PackageManager.NameNotFoundException e) {
        }


        APIClient.setContext(getApplicationContext());
        APIClient.setUserAgent(userAgent);
    }

    /**
     * Recomputed on each call from StringUtils.getAuthCheckState(); it is only called at startup,
     * so the user agent carries the value from launch.
     */
    private String getSessionHash() {
        return StringUtils.md5(StringUtils.getAuthCheckState()).substring(0, 9);
    }

    /**
     * Stays null until the first successful keyword response, so callers of getKeyWords() must
     * handle null.
     */
    private ArrayList<String> mKeywords = null;

    /**
     * Fires an uncached request and returns at once; the list becomes available later through
     * getKeyWords(), once onSuccess has run.
     */
    public void getSearchKeywords() {
        APIClient.getNoCache("/products/search-keywords", null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // Each success replaces the list, so earlier keywords are dropped; if the JSON
                // fails partway through, the entries parsed before the error are kept.
                mKeywords = new ArrayList<String>();
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    int count = jsonArray.length();
                    String item;
                    for (int i = 0; i < count; ++i) {
                        item = jsonArray.getString(i).trim();
                        // Entries are trimmed before the duplicate check, so ["a", " a ", "b"]
                        // yields [a, b].
                        if (!mKeywords.contains(item)) {
                            mKeywords.add(item);
                        }
                    }
                } catch (JSONException e) {
                }
                Log.i("BRIRORA", "getSearchKeywords count : " + mKeywords.size());
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // On failure the previous list, or null, is left unchanged.
                super.onFailure(error, content);
            }
        });
    }

    public ArrayList<String> getKeyWords(){
        return mKeywords;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private String getUserAgent(Context context) {
        // WebSettings.getDefaultUserAgent exists from API 17, which is what the @TargetApi
        // annotation covers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return WebSettings.getDefaultUserAgent(context);
        } else {
            // Older platforms have no getDefaultUserAgent(); build a WebSettings via its hidden constructor.
            try {
                Constructor<WebSettings> constructor = WebSettings.class.getDeclaredConstructor(
                        Context.class, WebView.class);
                constructor.setAccessible(true);
                try {
                    WebSettings settings = constructor.newInstance(context, null);
                    return settings.getUserAgentString();
                } finally {
                    // The finally block turns access back off whether or not construction
                    // succeeded.
                    constructor.setAccessible(false);
                }
            } catch (Exception e) {
                // Any reflection failure falls back to building a real WebView only to read its
                // agent string.
                return new WebView(context).getSettings().getUserAgentString();
            }
        }
    }

    /**
     * When no activity resolves the intent, the launch is silently dropped instead of throwing
     * ActivityNotFoundException.
     */
    @Override
    public void startActivity(Intent intent) {
        PackageManager pm = getPackageManager();
        if (pm != null) {
            List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(intent, 0);
            if (resInfo != null && !resInfo.isEmpty()) {
                // The overload that takes an options Bundle exists only from API 16, so older
                // devices launch without the custom animation.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    super.startActivity(intent);
                } else {
                    super.startActivity(intent, ActivityOptions.makeCustomAnimation(
                            this, R.anim.push, R.anim.push_out).toBundle());
                }
            }
        }
    }

    public void onUserLeaveHint(){
        mEnterBackground = false;
    }

    public void onActivityResume(){
        if( mEnterBackground ){
            mEnterBackground = false;
        }
    }

    private String mAuthCheckState;

    /**
     * Caches the freshly computed value; getAuthCheckState() returns that cached copy, or null if
     * this has never been called.
     */
    public String calcAuthCheckState(){
        mAuthCheckState = StringUtils.getAuthCheckState();
        return mAuthCheckState;
    }

    public String getAuthCheckState(){
        return mAuthCheckState;
    }

    private void initRNTracker(){
        WSTracker.getInstance().setContext( getApplicationContext() );
    }
}
