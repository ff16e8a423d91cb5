/*
 * A web-view screen for categories that supplies the shared web-view menu and a category title.
 */
package com.brirora.android.activity;

import com.brirora.android.R;

public class CategoryActivity extends WebViewActivity{

    @Override
    protected int menuResourceId() {
        return R.menu.actionbar_menu_webview;
    }

    @Override
    protected String defaultTitle() {
        return getString(R.string.title_category);
    }
}
