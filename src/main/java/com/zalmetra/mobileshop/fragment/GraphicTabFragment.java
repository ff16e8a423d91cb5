/*
 * Shows a web page in a WebView that is created with the view. setUrl may come before or after
 * onCreateView: the URL is stored, and it is loaded right away or as soon as the view exists.
 * onDestroyView destroys and drops the WebView, so a later setUrl only stores the URL.
 */
package com.zalmetra.mobileshop.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalmetra.mobileshop.checkout.DetailTab;

/**
 * The picture-and-text description of a goods: a web page.
 */
public class GraphicTabFragment extends DetailTab {

    private String url;
    private WebView webView;

    public void setUrl(String url) {
        this.url = url;
        if (webView != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(getActivity());
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        if (url != null) {
            webView.loadUrl(url);
        }
        return webView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
        }
        webView = null;
        super.onDestroyView();
    }

    @Override
    public boolean isAtBottom() {
        // True when there is no WebView or its content cannot scroll further up (negative
        // direction), that is, it sits at its top.
        return webView == null || !webView.canScrollVertically(-1);
    }
}
