package com.zalmetra.mobileshop.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Copies each page title the WebView reports into the title bar, replacing any title taken from
 * the intent.
 */
final class WebViewActivity$4 extends WebChromeClient {
    private TextView titleView;
    private WebViewActivity host;
    WebViewActivity$4(TextView titleView) {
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
