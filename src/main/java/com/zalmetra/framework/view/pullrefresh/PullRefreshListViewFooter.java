/*
 * Footer row for a loading list that inflates its own layout and switches between a progress
 * spinner, a hint text and a collapsed state. setState picks which child is visible, hide shrinks
 * the content to zero height and takes the footer out of layout, and show restores wrap-content
 * height and visibility.
 */
package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brirora.android.R;

/**
 * ListView的加载中footer
 */
public class PullRefreshListViewFooter extends LinearLayout {

    private View contentView;
    private ProgressBar progressBar;
    private TextView hintView;

    public PullRefreshListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public PullRefreshListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * 设置footer状态
     */
    public void setState(int state) {
        // Bit 0 decides first: any odd state, e.g. 1 or 3, shows the spinner; only exactly 2 shows
        // the hint; anything else, e.g. 0 or 4, hides. No branch calls show, so after hide the
        // footer stays gone until show is called.
        if ((state & 1) == 1) {
            progressBar.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the hidden child's space in the row while the other child is shown.
            hintView.setVisibility(View.INVISIBLE);
        } else if (state == 2){
            hintView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.INVISIBLE);
        } else {
            hide();
        }
    }
    /**
     * 显示加载进度
     */
    private void showProgress() {
        hintView.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * 隐藏footer
     */
    public final void hide() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
        setVisibility(View.GONE);
    }

    /**
     * 显示footer
     */
    public final void show() {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) contentView
                .getLayoutParams();
        lp.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        setVisibility(View.VISIBLE);
    }

    /**
     * 初始化View
     */
    private void initView(Context context) {
        // With this as root the layout is attached to the footer and the footer is returned, so
        // the lookups search the inflated children.
        View moreView = inflate(context, R.layout.pull_refresh_listview_footer, this);
        contentView = moreView.findViewById(R.id.pull_refresh_listview_footer_content);
        progressBar = (ProgressBar) moreView.findViewById(R.id.pull_refresh_listview_footer_progressbar);
        hintView = (TextView) moreView.findViewById(R.id.pull_refresh_listview_footer_hint_textview);
    }
}
