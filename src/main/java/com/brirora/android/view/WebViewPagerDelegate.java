/*
 * Lets the pull-to-refresh library query a WebViewPager: a pull may start only when its current
 * page is at the top, and any other view type is never ready.
 */
package com.brirora.android.view;

import android.view.View;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class WebViewPagerDelegate implements ViewDelegate {

  public static final Class[] SUPPORTED_VIEW_CLASSES = new Class[] {
          WebViewPager.class };

  @Override
  public boolean isReadyForPull(View view, float x, float y) {
      return view instanceof WebViewPager ? ((WebViewPager) view).isReadyForPull() : false;
  }
}
