/*
 * Hosts a single WebView that loads the URL passed by start and keeps every clicked link inside
 * itself. The WebViewClient callbacks switch between the loading view and the page: onPageStarted
 * clears the hasError flag, and onReceivedError sets it and shows the retry view. onPageFinished
 * reveals the page only if no error was flagged in between. The header text is replaced by each
 * page's title through TitleChromeClient, and the back button walks the WebView history before
 * closing the screen.
 */
package com.zalmetra.mobileshop.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.mobileshop.AppConfig;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.view.LoadingView;

public class WebViewActivity extends BaseActivity {

    private static String urlKey = "weburl";
    private static String titleKey = "webtitle";

    private WebView webView;
    private LoadingView loadingView;

    /**
     * Set by onReceivedError and cleared by onPageStarted, so a failing load stays hidden behind
     * the error view even though onPageFinished still fires.
     */
    private boolean hasError;

    public static void start(Context context, String url) {
        Intent it = new Intent(context, WebViewActivity.class);
        it.putExtra(urlKey, url);
        context.startActivity(it);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        Intent intent = getIntent();
        final String url = intent.getStringExtra(urlKey);
        // The titleKey extra gives the initial header text; once a page reports its own title,
        // TitleChromeClient overwrites it.
        String title = intent.getStringExtra(titleKey);
        TextView titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setText(title);

        ImageView backView = (ImageView) findViewById(R.id.top_view_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                onBackPressed();
            }
        });
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Reloading fires onPageStarted again, which swaps the error view back to the
                // spinner.
                webView.reload();
            }
        });

        webView = (WebView) findViewById(R.id.webView);
        // Remote inspection of page contents is turned on only for debug builds, and only on API
        // 19 or later, where this static call exists.
        if (AppConfig.debug && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 所有的链接都处理
                view.loadUrl(url);
                // Returning true after loading the URL here keeps navigation in this WebView
                // instead of handing the link to another app.
                return true;
            }

            @Override
            public final void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.showLoading();
                webView.setVisibility(View.GONE);
                hasError = false;
            }

            @Override
            public final void onPageFinished(WebView view, String url) {
                if (!hasError) {
                    loadingView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                loadingView.showNetworkError();
                webView.setVisibility(View.GONE);
                hasError = true;
            }
        });
        webView.setWebChromeClient(new TitleChromeClient(titleView));
        // The page starts at 25 percent scale; the wide viewport and overview mode set below fit
        // wide pages to the screen width.
        webView.setInitialScale(25);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        String agent = settings.getUserAgentString();
        // The suffix appended to the platform user agent lets served pages tell that they are
        // running inside this app.
        agent += " examplestore_agent_android";
        settings.setUserAgentString(agent);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        if (url != null)
            webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        // Destroying the WebView frees its resources when the screen goes away, before the
        // activity's own teardown runs.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    static final class TitleChromeClient extends WebChromeClient {
        private TextView titleView;
        private WebViewActivity host;
        TitleChromeClient(TextView titleView) {
            super();
            this.titleView = titleView;
        }

        @Override
        public final void onReceivedTitle(WebView view,
                String title) {
            super.onReceivedTitle(view, title);
            titleView.setText(title);
        }
    }
}
