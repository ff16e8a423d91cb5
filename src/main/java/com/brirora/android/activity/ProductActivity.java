/*
 * A web-view screen for products that supplies the product title and the shared web-view menu.
 */
package com.brirora.android.activity;

import com.brirora.android.R;

public class ProductActivity extends WebViewActivity {

    @Override
    protected String defaultTitle() {
        return getString(R.string.title_product);
    }

    @Override
    protected int menuResourceId() {
        return R.menu.actionbar_menu_webview;
    }
}
