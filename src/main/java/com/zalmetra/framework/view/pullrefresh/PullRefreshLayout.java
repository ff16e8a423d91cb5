package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh with load-more at the bottom and its loading footer, for a list a subclass
 * puts in and watches: the listener gets onRefresh when the list is pulled down and onLoadMore
 * when the subclass calls {@link #startLoadMore()} (the last row came into view) while load-more
 * is on; the screen ends them with {@link #stopRefresh()} and {@link #stopLoadMore()}.
 */
public abstract class PullRefreshLayout extends SwipeRefreshLayout {

    static final int FOOTER_HIDDEN = 0;
    static final int FOOTER_LOADING = 1;
    static final int FOOTER_HINT = 2;

    protected final PullRefreshListViewFooter footer;
    private PullRefreshListener refreshListener;

    private boolean pullLoadEnable;
    protected boolean loadingMore;

    protected PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new PullRefreshListViewFooter(context);
        footer.setState(FOOTER_HIDDEN);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                } else {
                    setRefreshing(false);
                }
            }
        });
    }

    protected void startLoadMore() {
        if (!pullLoadEnable || loadingMore || isRefreshing() || refreshListener == null) {
            return;
        }
        loadingMore = true;
        footer.show();
        footer.setState(FOOTER_LOADING);
        refreshListener.onLoadMore();
    }

    public void setRefreshLister(PullRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Turns load-more at the bottom on or off.
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable) {
            stopLoadMore();
        }
    }

    public void stopRefresh() {
        setRefreshing(false);
    }

    public void stopLoadMore() {
        loadingMore = false;
        footer.setState(FOOTER_HIDDEN);
    }
}
