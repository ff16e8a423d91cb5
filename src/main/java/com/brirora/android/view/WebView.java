/*
 * Turns an API path into a rendered page: the HTML is fetched through APIClient (or taken from a
 * one-shot preload entry in CacheManager) and handed to loadDataWithBaseURL, so the view never
 * loads the path URL itself. Link taps are passed to URLRouter, and the end of a load or a fetch
 * failure is reported to the hosting BaseActivity, when the context is one. mHtmlStringDigest is
 * null until the first page is loaded, and loadPath uses that to decide whether a failed fetch
 * counts as an error.
 */
package com.brirora.android.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.WebSettings;

import com.brirora.android.activity.BaseActivity;
import com.brirora.android.utils.APIClient;
import com.brirora.android.utils.APIClientResponseHandler;
import com.brirora.android.utils.CacheManager;
import com.brirora.android.utils.StringUtils;
import com.brirora.android.utils.URLRouter;

public class WebView extends android.webkit.WebView{

    /**
     * MD5 of the HTML last passed to loadString; stays null until the first page is loaded, which
     * is how loadPath's failure handler tells an empty view from one still showing content.
     */
    private String mHtmlStringDigest;

    @SuppressLint("SetJavaScriptEnabled")
    public WebView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // JavaScript and DOM storage are enabled, and page requests carry the same user agent
        // string that APIClient reports.
        WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUserAgentString(APIClient.getUserAgent());
        webSettings.setDomStorageEnabled(true);

        // Both clients are the inner classes below: the chrome client signals load completion, the
        // view client hands navigation to URLRouter.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());

        setVerticalFadingEdgeEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    /**
     * Always goes to the network via getNoCache; on failure it reports an error and then
     * completion, even if an earlier page is still displayed.
     */
    public void reloadPath(final String path) {
        APIClient.getNoCache(path, null, new APIClientResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // The full URL derived from the path is used as base URL, so relative links and
                // resources in the HTML resolve against it.
                loadString(APIClient.getUrlFromPath(path), response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setLoadError();
                setLoadComplete();
            }
        });
    }

    /**
     * forceFlag true skips both the preload entry and the cached fetch; false behaves exactly like
     * loadPath(path).
     */
    public void loadPath(final String path, boolean forceFlag) {
        if (forceFlag) {
            reloadPath(path);
        } else {
            loadPath(path);
        }
    }

    public void loadPath(final String path) {
        // A preload entry is used once: it is removed before loading, so the next call for the
        // same path fetches again.
        String preloadKey = CacheManager.getInstance().preloadKey(path);
        String preloadPage = CacheManager.getInstance().get(preloadKey);
        if (!TextUtils.isEmpty(preloadPage)) {
            CacheManager.getInstance().remove(preloadKey);
            loadString(APIClient.getUrlFromPath(path), preloadPage);
        } else {
            APIClient.get(path, null, new APIClientResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String response) {
                            loadString(APIClient.getUrlFromPath(path), response);
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            // An error is reported only when nothing has ever been loaded; a view
                            // already showing a page keeps it and just gets the completion
                            // callback.
                            if (mHtmlStringDigest == null) {
                                setLoadError();
                            }
                            setLoadComplete();
                        }
                    }
            );
        }
    }
    public void loadString(String baseUrl,String htmlString) {
        // The digest is computed before loading but stored after, so the field only changes once
        // the load call has been issued.
        String digest = StringUtils.md5(htmlString);
        loadDataWithBaseURL(baseUrl, htmlString, "text/html", "utf-8", null);
        mHtmlStringDigest = digest;
    }

    private class WebChromeClient extends android.webkit.WebChromeClient {
        @Override
        public void onProgressChanged(android.webkit.WebView view, int newProgress) {
            // Completion is signalled at 100 percent progress, except for about:blank, so a blank
            // page does not end the loading state.
            if (newProgress == 100) {
                if (!"about:blank".equals(view.getUrl())) {
                    setLoadComplete();
                }
            }
        }
    }

    private class WebViewClient extends android.webkit.WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
            // Returning true stops the WebView from loading the URL itself; the router's result
            // decides whether it still navigates.
            return URLRouter.getInstance().routeUrl(url);
        }
    }

    /**
     * Null for any other context type, in which case setLoadComplete and setLoadError do nothing.
     */
    private BaseActivity getBaseActivity() {
        if (getContext() instanceof BaseActivity) {
            return (BaseActivity) getContext();
        } else {
            return null;
        }
    }

    private void setLoadComplete() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.onLoadComplete();
        }
    }

    private void setLoadError() {
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            baseActivity.onNetworkError();
        }
    }
}
