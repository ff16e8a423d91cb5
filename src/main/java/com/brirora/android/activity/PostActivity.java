/*
 * Declares a screen type that inherits everything from WebViewActivity and adds nothing.
 */
package com.brirora.android.activity;

public class PostActivity extends WebViewActivity {
}
