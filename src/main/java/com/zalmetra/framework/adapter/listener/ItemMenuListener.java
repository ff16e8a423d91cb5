package com.zalmetra.framework.adapter.listener;

/**
 * The menu (e.g. long press) of a list row was asked for.
 */
public interface ItemMenuListener {

	void onItemMenu(int position);
}
