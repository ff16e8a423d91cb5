package com.zalmetra.framework.adapter.listener;

import android.view.View;

/**
 * Click on a goods row (or on a button of it) in a list adapter. An adapter calls
 * {@link #onGoodsClick(int, int)} with what was clicked (type) and the row's position.
 *
 * <p>The screens override one of the names; each default hands on to the next:
 * onGoodsClick -&gt; onItemClick -&gt; onAction.
 */
public interface GoodsClickListener {

	default void onGoodsClick(int type, int position) {
		onItemClick(type, position);
	}

	default void onItemClick(int type, int position) {
		onAction(type, position);
	}

	default void onAction(int type, int position) {
	}

	/**
	 * Makes a tap on view report (type, position) to the listener; a null listener is not told.
	 */
	static void report(View view, final GoodsClickListener listener, final int type, final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGoodsClick(type, position);
				}
			}
		});
	}
}
