package com.zalmetra.framework.fragment;

import android.view.View;

/**
 * A page with a title for its tab, inside a scrolling screen that asks whether the page is
 * scrolled to its end.
 */
public abstract class TitledPage extends Page {

	/**
	 * The title on the page's tab.
	 */
	public abstract String getTitle();

	/**
	 * Whether the page's content cannot scroll further down (true also before it has a view).
	 */
	public boolean isAtBottom() {
		View view = getView();
		return view == null || !view.canScrollVertically(1);
	}
}
