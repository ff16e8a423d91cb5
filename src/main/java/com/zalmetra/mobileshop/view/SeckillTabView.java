/*
 * Shows one tab per flash-sale session in a sideways-scrolling row and keeps one of them selected.
 * setGroups rebuilds the tabs and stores the time the sessions were set. refresh then labels each
 * tab with its session's state, counted in whole seconds from that stored time. Taps and pager
 * swipes both select through setCurrentTab, which redraws the tabs and centres the selected one.
 * Only a tap also tells the listener. setGroups must run before any tab can be shown or scrolled
 * to.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SeckillGroup;

import java.util.ArrayList;

/**
 * The tabs of the flash-sale sessions: each shows its time slot and whether it is running, coming
 * or over (as of now, counted from when the sessions were set). A tap selects the tab and tells
 * the listener; a swipe of the pager selects the tab of the new page.
 */
public class SeckillTabView extends HorizontalScrollView implements View.OnClickListener {

    /**
     * The scroll view's only child; its i-th child is the tab of groups.get(i).
     */
    private final LinearLayout tabLayout;
    /**
     * Starts empty so getCurrentGroup and refresh work before setGroups is called.
     */
    private ArrayList<SeckillGroup> groups = new ArrayList<>();
    private int currentTab;
    /**
     * elapsedRealtime in ms, which does not jump when the wall clock is changed; refresh subtracts
     * it to get the elapsed seconds passed to statusAt.
     */
    private long groupsSetAt;
    private OnTabChangeListener listener;

    public interface OnTabChangeListener {
        void onTabChanged(int index);
    }

    public SeckillTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        tabLayout = new LinearLayout(context);
        tabLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabLayout);
    }

    public void setOnTabChangeListener(OnTabChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager) {
        // A swipe only selects the tab and does not call the listener, so a listener that moves
        // the pager does not trigger itself again.
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                setCurrentTab(position);
            }
        });
    }

    public void setGroups(ArrayList<SeckillGroup> groups) {
        // The caller's list is kept by reference, so later changes to it show on the next refresh.
        this.groups = groups;
        groupsSetAt = SystemClock.elapsedRealtime();
        // Clearing first keeps child index equal to group index, which the index tags and refresh
        // rely on.
        tabLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < groups.size(); i++) {
            View tab = inflater.inflate(R.layout.seckill_tab_view_item, tabLayout, false);
            // The boxed index is read back in onClick.
            tab.setTag(i);
            tab.setOnClickListener(this);
            tabLayout.addView(tab);
        }
        // Keeps the selection when it still fits: with tab 4 selected and 3 new groups it falls
        // back to 0; with no groups it is 0 and getCurrentGroup returns null.
        if (currentTab >= groups.size()) {
            currentTab = 0;
        }
        refresh();
    }

    public void setCurrentTab(int index) {
        currentTab = index;
        refresh();
        // Before setGroups, or past the last tab, there is no view to scroll to, so only the
        // selection changes.
        if (index < tabLayout.getChildCount()) {
            View tab = tabLayout.getChildAt(index);
            // Centres the tab: with a view width of 720, tab left 900 and tab width 200, the
            // scroll x is 900 - 260 = 640, putting the tab at 260..460 on screen.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }

    /** The session of the selected tab, or null when there is none. */
    public SeckillGroup getCurrentGroup() {
        return currentTab < groups.size() ? groups.get(currentTab) : null;
    }

    /** Shows each session's state as of now. */
    public void refresh() {
        // Integer division truncates, e.g. 2999 ms counts as 2 seconds.
        long elapsed = (SystemClock.elapsedRealtime() - groupsSetAt) / 1000;
        for (int i = 0; i < tabLayout.getChildCount() && i < groups.size(); i++) {
            View tab = tabLayout.getChildAt(i);
            SeckillGroup group = groups.get(i);
            ((TextView) tab.findViewById(R.id.seckill_tab_time)).setText(group.title);
            int textId;
            // Any status other than running or coming shows as ended.
            switch (group.statusAt(elapsed)) {
                case SeckillGroup.STATUS_RUNNING:
                    textId = R.string.seckill_status_running;
                    break;
                case SeckillGroup.STATUS_COMING:
                    textId = R.string.seckill_status_coming;
                    break;
                default:
                    textId = R.string.seckill_status_ended;
                    break;
            }
            ((TextView) tab.findViewById(R.id.seckill_tab_status)).setText(textId);
            // Drives the selected state of the tab's drawables and text colours.
            tab.setSelected(i == currentTab);
        }
    }

    @Override
    public void onClick(View v) {
        int index = (Integer) v.getTag();
        // The tab is selected before the listener runs, so getCurrentGroup already returns the
        // tapped session.
        setCurrentTab(index);
        if (listener != null) {
            listener.onTabChanged(index);
        }
    }
}
