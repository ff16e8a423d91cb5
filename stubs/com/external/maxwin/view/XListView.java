// Stand-in for the Maxwin XListView: a ListView with pull-down refresh and a load-more footer that report to its listener.
package com.external.maxwin.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    /** Told when the user asks for a refresh (pulled down at the top) or for more items (footer). */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final float PULL_RATIO = 0.5f;

    private IXListViewListener listener;
    private TextView headerText;
    private TextView footerText;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY = -1;
    private int pullDistance;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        int padding = dp(12);

        LinearLayout header = new LinearLayout(context);
        headerText = new TextView(context);
        headerText.setGravity(Gravity.CENTER);
        headerText.setTextColor(Color.GRAY);
        headerText.setPadding(0, padding, 0, padding);
        headerText.setVisibility(GONE);
        header.addView(headerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        footerText = new TextView(context);
        footerText.setGravity(Gravity.CENTER);
        footerText.setTextColor(Color.GRAY);
        footerText.setPadding(0, padding, 0, padding);
        footerText.setText("查看更多");
        footerText.setVisibility(GONE);
        footerText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footer.addView(footerText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addFooterView(footer, null, false);
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        if (!enable && !refreshing) {
            headerText.setVisibility(GONE);
        }
    }

    /** Shows or hides the load-more footer. */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        loadingMore = false;
        footerText.setText("查看更多");
        footerText.setVisibility(enable ? VISIBLE : GONE);
    }

    /** Ends a refresh: the header goes away. */
    public void stopRefresh() {
        refreshing = false;
        headerText.setVisibility(GONE);
    }

    /** Ends a load of more items: the footer asks for more again. */
    public void stopLoadMore() {
        loadingMore = false;
        footerText.setText("查看更多");
    }

    private void startLoadMore() {
        if (!pullLoadEnabled || loadingMore) {
            return;
        }
        loadingMore = true;
        footerText.setText("正在加载...");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void startRefresh() {
        refreshing = true;
        headerText.setText("正在刷新...");
        headerText.setVisibility(VISIBLE);
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pullDistance = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (downY < 0) {
                    downY = ev.getY();
                }
                pullDistance = (int) ((ev.getY() - downY) * PULL_RATIO);
                // In this stub the header only changes its text and becomes visible. The XListView
                // this imitates also stretches the header with the pull and springs it back
                // afterwards.
                if (pullRefreshEnabled && !refreshing && pullDistance > 0 && getFirstVisiblePosition() == 0) {
                    headerText.setText(pullDistance > threshold() ? "松开刷新" : "下拉刷新");
                    headerText.setVisibility(VISIBLE);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0 && pullDistance > 0) {
                    if (released && pullDistance > threshold()) {
                        startRefresh();
                    } else {
                        headerText.setVisibility(GONE);
                    }
                } else if (released && pullDistance < -threshold() && getLastVisiblePosition() == getCount() - 1) {
                    startLoadMore();
                }
                downY = -1;
                pullDistance = 0;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private int threshold() {
        return dp(40);
    }

    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
