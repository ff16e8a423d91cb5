/*
 * Adds load-more to the refresh callback; PullRefreshLayout calls both.
 */
package com.zalmetra.framework.view.pullrefresh;

/**
 * 下拉刷新和上拉加载更多的回调
 */
public interface PullRefreshListener extends RefreshListener {

    void onLoadMore();
}
