package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * A ListView with pull-to-refresh and, at the bottom, load-more with a loading footer
 * ({@link PullRefreshListViewFooter}). The listener gets onRefresh when the list is pulled down
 * and onLoadMore when the last row comes into view while load-more is on; the screen ends them
 * with {@link #stopRefresh()} and {@link #stopLoadMore()}.
 */
public class WDPullRefreshListView extends PullRefreshLayout {

    private ListView listView;
    private AbsListView.OnScrollListener scrollListener;

    public WDPullRefreshListView(Context context) {
        this(context, null);
    }

    public WDPullRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView.addFooterView(footer, null, false);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
                // rows beside the header and footer views, and the footer row in view
                int rows = totalItemCount - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
                if (rows > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    startLoadMore();
                }
            }
        });
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(ListAdapter adapter) {
        listView.setAdapter(adapter);
    }

    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * Pull-to-refresh off; load-more stays as set.
     */
    public void disableRefresh() {
        setEnabled(false);
    }

    /**
     * Ends a load-more after the page arrived, whether it held rows or not.
     */
    public void placeholder() {
        stopLoadMore();
    }

    /**
     * Shows the footer's hint under the rows (nothing to load).
     */
    public void showNoData() {
        loadingMore = false;
        footer.show();
        footer.setState(FOOTER_HINT);
    }
}
