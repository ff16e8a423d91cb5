package com.brirora.android.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpRequest;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.protocol.BasicHttpContext;
import cz.msebera.android.httpclient.protocol.HttpContext;

/**
 * HTTP access to the web shell's server. Paths ("/ui/home") are resolved against the base URL,
 * absolute URLs are used as they are. Every request carries the app's user agent, the cookies
 * kept for the server and, once logged in, the access token as "Authorization: Bearer <token>".
 * <p/>
 * The base URL is a saved setting (default shared preferences, KEY_BASE_URL) read by setContext;
 * without one it is Config.DEFAULT_BASE_URL. setBaseUrl changes and saves it.
 */
public class APIClient {

    public static final String KEY_BASE_URL = "BRIRORA_BASE_URL";

    private static final String HEADER_AUTHORIZATION = "Authorization";
    private static final int TIMEOUT = 20 * 1000;

    private static Context sContext;
    private static AsyncHttpClient sClient;
    private static PersistentCookieStore sCookieStore;
    private static String sUserAgent = "";
    private static String sAccessToken = "";

    public static void setContext(Context context) {
        sContext = context.getApplicationContext();
        sCookieStore = new PersistentCookieStore(sContext);
        // a start has a new client: no pooled connection of another run's server is reused
        sClient = null;
        getClient().setCookieStore(sCookieStore);
        Config.BASE_URL = getPreferences().getString(KEY_BASE_URL, Config.DEFAULT_BASE_URL);
    }

    /**
     * Points the client at another server, e.g. "http://127.0.0.1:8080", and saves the choice so
     * the next start uses it too.
     */
    public static void setBaseUrl(String baseUrl) {
        String url = baseUrl;
        while (url.endsWith("/")) {
            url = url.substring(0, url.length() - 1);
        }
        Config.BASE_URL = url;
        if (sContext != null) {
            getPreferences().edit().putString(KEY_BASE_URL, url).commit();
        }
    }

    public static String getBaseUrl() {
        return Config.BASE_URL;
    }

    /** The URL scheme of the links pages use to reach the app ("brirora://event/close"). */
    public static String getScheme() {
        return Config.SCHEME;
    }

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
        getClient().setUserAgent(userAgent);
    }

    public static String getUserAgent() {
        return sUserAgent;
    }

    /** An empty or null token sends no Authorization header. */
    public static void setAccessToken(String token) {
        sAccessToken = token == null ? "" : token;
        AsyncHttpClient client = getClient();
        client.removeHeader(HEADER_AUTHORIZATION);
        if (!TextUtils.isEmpty(sAccessToken)) {
            client.addHeader(HEADER_AUTHORIZATION, "Bearer " + sAccessToken);
        }
    }

    /** Drops the cookies of the API client and of the web views. */
    public static void clearCookies() {
        if (sCookieStore != null) {
            sCookieStore.clear();
        }
        CookieManager.getInstance().removeAllCookie();
    }

    /**
     * A path made absolute against the base URL ("/ui/home" or "ui/home" give
     * "<base>/ui/home"); absolute http(s) URLs and null come back unchanged.
     */
    public static String getUrlFromPath(String path) {
        if (path == null) {
            return null;
        }
        String lower = path.toLowerCase();
        if (lower.startsWith("http://") || lower.startsWith("https://")) {
            return path;
        }
        return getBaseUrl() + (path.startsWith("/") ? "" : "/") + path;
    }

    /** A GET that caches may answer. */
    public static void get(String path, RequestParams params, APIClientResponseHandler handler) {
        getClient().get(getUrlFromPath(path), params, handler);
    }

    /** A GET that asks every cache on the way for a fresh answer. */
    public static void getNoCache(String path, RequestParams params,
            APIClientResponseHandler handler) {
        Header[] headers = new Header[]{
                new BasicHeader("Cache-Control", "no-cache"),
                new BasicHeader("Pragma", "no-cache")
        };
        getClient().get(null, getUrlFromPath(path), headers, params, handler);
    }

    /** A POST of form fields (multipart when a file or stream is among them). */
    public static void post(String url, RequestParams params, APIClientResponseHandler handler) {
        getClient().post(getUrlFromPath(url), params, handler);
    }

    /**
     * A POST that blocks until the answer is there, for background threads. Returns the body of
     * a 2xx answer, null otherwise.
     */
    static String postSync(String url, RequestParams params) {
        SyncHttpClient client = new SyncHttpClient();
        client.setTimeout(TIMEOUT);
        client.setUserAgent(sUserAgent);
        if (sCookieStore != null) {
            client.setCookieStore(sCookieStore);
        }
        if (!TextUtils.isEmpty(sAccessToken)) {
            client.addHeader(HEADER_AUTHORIZATION, "Bearer " + sAccessToken);
        }
        final String[] result = new String[1];
        client.post(getUrlFromPath(url), params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                result[0] = responseString;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                    Throwable throwable) {
                result[0] = null;
            }
        });
        return result[0];
    }

    private static synchronized AsyncHttpClient getClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient() {
                // each request gets its own context over the client's shared one: requests that
                // run at once must not read each other's connection from it
                @Override
                protected AsyncHttpRequest newAsyncHttpRequest(DefaultHttpClient client,
                        HttpContext httpContext, HttpUriRequest uriRequest, String contentType,
                        ResponseHandlerInterface responseHandler, Context context) {
                    return super.newAsyncHttpRequest(client, new BasicHttpContext(httpContext),
                            uriRequest, contentType, responseHandler, context);
                }
            };
            sClient.setTimeout(TIMEOUT);
        }
        return sClient;
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(sContext);
    }
}
