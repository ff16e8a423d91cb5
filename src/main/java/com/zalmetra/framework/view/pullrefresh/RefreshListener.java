/*
 * The pull-down refresh callback alone; PullRefreshListener adds load-more.
 */
package com.zalmetra.framework.view.pullrefresh;

/**
 * 下拉刷新回调
 */
public interface RefreshListener {

    void onRefresh();
}
