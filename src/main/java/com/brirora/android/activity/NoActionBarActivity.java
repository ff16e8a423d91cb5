package com.brirora.android.activity;

/**
 * Web view screen without the action bar (rules with "navbar-hidden"): the page brings its own
 * navigation, so there is no menu either.
 */
public class NoActionBarActivity extends WebViewActivity {

    @Override
    protected int menuResourceId() {
        return 0;
    }
}
