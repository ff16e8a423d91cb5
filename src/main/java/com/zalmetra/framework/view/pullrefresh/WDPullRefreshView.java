/*
 * Wraps SwipeRefreshLayout so callers register a RefreshListener: the constructor installs one
 * internal OnRefreshListener that forwards each pull to whatever listener is set at that moment,
 * and stopRefresh ends the spinner once the caller's load is done.
 */
package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * Pull-to-refresh around the one scrolling child given in the layout.
 */
public class WDPullRefreshView extends SwipeRefreshLayout {

    private RefreshListener refreshListener;

    public WDPullRefreshView(Context context) {
        this(context, null);
    }

    public WDPullRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull with no listener set runs no load, and the spinner stays on until
                // stopRefresh is called.
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                }
            }
        });
    }

    public void setRefreshLister(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Hides the refresh spinner.
     */
    public void stopRefresh() {
        setRefreshing(false);
    }
}
