/*
 * Vertical RecyclerView base that installs its own non-reversed LinearLayoutManager from every
 * constructor and keeps it in layoutManager so subclasses can query visible positions.
 */
package com.zalmetra.framework.view.pullrefresh;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

class PullRecyclerView extends RecyclerView {

    /**
     * Set before any subclass code runs; calling setLayoutManager with another manager would leave
     * this field pointing at the old one.
     */
    protected LinearLayoutManager layoutManager;

    private PullRecyclerView(Context context) {
        super(context);
        initLayoutManager();
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayoutManager();
    }

    public PullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayoutManager();
    }

    private void initLayoutManager() {
        layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        setLayoutManager(layoutManager);
    }

}
