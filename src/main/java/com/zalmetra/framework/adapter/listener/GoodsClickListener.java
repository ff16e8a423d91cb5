package com.zalmetra.framework.adapter.listener;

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
}
