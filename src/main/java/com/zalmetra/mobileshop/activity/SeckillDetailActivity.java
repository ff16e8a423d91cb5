/*
 * Shows flash-sale groups as tabs over a pager with one fragment per group. onCreate wires the
 * views and asks SeckillPresenter to load. On success the loading view gives way to the content,
 * and the fragments are rebuilt from the presenter's groups. The pager and tabs then jump to the
 * group with status 1, and a shared seconds counter restarts at zero. A Timer thread bumps that
 * counter every second while ColorHelper reads it, both locked on the activity; a failed load
 * shows a network error whose retry button reloads.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.fragment.SeckillGroupFragment;
import com.zalmetra.mobileshop.presenter.SeckillPresenter;
import com.zalmetra.mobileshop.protocol.entity.SeckillGroup;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.SeckillTabView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SeckillDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Key under which each group is put into its fragment's argument bundle.
     */
    private static String groupKey = "key_seckill_group";
    SeckillTabView tabView;
    private SeckillPresenter seckillLoader;
    /**
     * Pages of the pager, rebuilt on each successful load; GroupPagerAdapter reads this list for
     * both items and count.
     */
    List<SeckillGroupFragment> fragments = new ArrayList<>();
    private ViewPager viewPager;
    private PagerAdapter pagerAdapter;
    /**
     * Bumped on each rebuild in onRequestSuccess so page item ids, and with them fragment tags,
     * differ from the previous load.
     */
    private int pageGeneration;
    private Timer timer = new Timer();
    private ColorHelper helper = new ColorHelper(this);
    /**
     * Seconds since the last successful load, written by the timer thread and read through
     * ColorHelper; touch it only while holding the activity's lock.
     */
    long elapsedSeconds;
    /**
     * Keeps repeated loads from scheduling a second tick on the same timer.
     */
    private boolean ticking;
    private LoadingView loadingView;
    private View contentView;
    private ImageView shareButton;

    /**
     * Opens the screen with no extras; all content comes from the presenter's load.
     */
    private static void start(Context context) {
        Intent intent = new Intent(context, SeckillDetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seckill_detail);

        findViewById(R.id.top_view_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.top_view_text)).setText("秒杀");
        shareButton = (ImageView) findViewById(R.id.top_view_share);
        // Hidden until a load succeeds, since sharing reads the selected group.
        shareButton.setVisibility(View.GONE);
        shareButton.setOnClickListener(this);

        // 列表加载提示
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        loadingView.showLoading();
        contentView = findViewById(R.id.seckill_content);
        // Content stays hidden until onRequestSuccess swaps it in for the loading view.
        contentView.setVisibility(View.GONE);

        tabView = (SeckillTabView) findViewById(R.id.seckill_tab);
        tabView.setOnTabChangeListener(new SeckillTabView.OnTabChangeListener() {
            @Override final public void onTabChanged(int index) {
                // Tab changes jump to the page without the scroll animation.
                viewPager.setCurrentItem(index, false);
            }
        });

        // pager
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabView.setViewPager(viewPager);

        seckillLoader = new SeckillPresenter(this);
        // Load results come back through onRequestSuccess and onRequestError.
        seckillLoader.setRequestListener((RequestListener) this);
        seckillLoader.load();
    }

    /**
     * Writes nothing and does not call super, so no state is kept for recreation.
     */
    @Override protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected final void onReload() {
        super.onReload();
        // Reloads after the base class's handling, like the retry button does.
        seckillLoader.load();
    }

    @Override protected void onDestroy() {
        // Cancels the timer so its thread stops ticking once the activity is gone.
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public final void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);

        // Old fragments are dropped; together with pageGeneration and POSITION_NONE this makes the
        // pager replace every page.
        fragments.clear();
        int currentItem = 0;
        for (int i = 0; i < seckillLoader.groups.size(); ++i) {
            SeckillGroup group = seckillLoader.groups.get(i);
            SeckillGroupFragment fragment = new SeckillGroupFragment();
            Bundle args = new Bundle();
            args.putParcelable(groupKey, group);
            fragment.setArguments(args);
            fragments.add(fragment);
            // The last group with status 1 wins, and with none the first tab stays selected; for
            // statuses [2, 1, 0] currentItem ends as 1.
            if (group.status == 1) currentItem = i;
        }
        tabView.setGroups(seckillLoader.groups);
        // Must change before notifyDataSetChanged so getItemId yields fresh ids for the new
        // fragments.
        pageGeneration++;
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem);
        tabView.setCurrentTab(currentItem);

        // The groups' times count from this load. The tick starts once and runs every 1000 ms.
        synchronized (this) {
            // Locked because the timer thread writes the same field.
            elapsedSeconds = 0;
        }
        if (!ticking) {
            ticking = true;
            timer.schedule(new TimerTask() {
                @Override public void run() {
                    synchronized (SeckillDetailActivity.this) {
                        elapsedSeconds++;
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Exposes the one ColorHelper bound to this activity.
     */
    public final ColorHelper getHelper() {
        return helper;
    }

    @Override public final void onRequestError(String url) {
        // Shows the error view, whose retry button is handled in onClick.
        loadingView.showNetworkError();
    }

    // 用加载到的分组重建页面并选中当前分组
    private void showGroups() {
        // Same rebuild as in onRequestSuccess, but pageGeneration is left unchanged, so page ids
        // repeat those of the previous build.
        fragments.clear();
        int currentItem = 0;
        for (int i = 0; i < seckillLoader.groups.size(); ++i) {
            SeckillGroup group = seckillLoader.groups.get(i);
            SeckillGroupFragment fragment = new SeckillGroupFragment();
            Bundle args = new Bundle();
            args.putParcelable(groupKey, group);
            fragment.setArguments(args);
            fragments.add(fragment);
            if (group.status == 1) currentItem = i;
        }
        tabView.setGroups(seckillLoader.groups);
        pagerAdapter.notifyDataSetChanged();
        viewPager.setCurrentItem(currentItem);
        tabView.setCurrentTab(currentItem);
    }

    /**
     * Links fragments to the activity's counter, fragments and tabs. Its instance methods need
     * activity set, which only the one-argument constructor does.
     */
    public static class ColorHelper {
        SeckillDetailActivity activity;

        public long getElapsedSeconds() {
            // Uses the same lock as the timer task, so the read sees the latest tick.
            synchronized (activity) {
                return activity.elapsedSeconds;
            }
        }

        public void refreshTabs() {
            // tabView.refresh runs once per fragment inside the loop, so with no fragments the
            // tabs are not refreshed.
            for (int i = 0; i < activity.fragments.size(); ++i) {
                activity.fragments.get(i).refresh();
                activity.tabView.refresh();
            }
        }

        ColorHelper(SeckillDetailActivity activity) {
            this.activity = activity;
        }

        public ColorHelper() {
        }

        /**
         * A positive id in a state set requires that state, and a negated one requires its
         * absence.
         */
        private static final int stateEnabled = android.R.attr.state_enabled;
        private static final int stateChecked = android.R.attr.state_checked;
        private static final int statePressed = android.R.attr.state_pressed;

        /**
         * ColorStateList takes the first state set that matches, so order matters: disabled rows
         * come before pressed and checked, and the last two rows cover every remaining enabled
         * view.
         */
        static private ColorStateList createTextColorList(int color) {
            int[][] states = new int[][]{
                    new int[]{-stateEnabled, stateChecked},
                    new int[]{-stateEnabled}, // disabled
                    new int[]{statePressed, -stateChecked},
                    new int[]{statePressed, stateChecked},
                    new int[]{stateChecked}, new int[]{-stateChecked},
            };

            // The subtractions lower the alpha of an opaque color, for example 0xffff0000 -
            // 0xaa000000 = 0x55ff0000 for disabled and checked, and 0xffff0000 - 0x99000000 =
            // 0x66ff0000 when pressed. Checked uses the color at full alpha through the OR.
            int[] colors = new int[]{
                    color - 0xaa000000,
                    0xffbababa, // disabled
                    color - 0x99000000,
                    color - 0x99000000,
                    0xff000000 | color,
                    0xffeeeeee,
            };

            return new ColorStateList(states, colors);
        }

        /**
         * Same first-match order for backgrounds. From an opaque color, minus 0xE1000000 leaves
         * alpha 0x1e and minus 0xD0000000 leaves 0x2f; unchecked states use black at alpha 0x20,
         * and disabled uses black at 0x10.
         */
        static private ColorStateList createBackgroundColorList(int color) {
            int[][] states = new int[][]{
                    new int[]{-stateEnabled, stateChecked},
                    new int[]{-stateEnabled}, // disabled
                    new int[]{stateChecked, statePressed},
                    new int[]{-stateChecked, statePressed},
                    new int[]{stateChecked}, new int[]{-stateChecked},
            };

            int[] colors = new int[]{
                    color - 0xE1000000,
                    0x10000000,
                    color - 0xD0000000,
                    0x20000000,
                    color - 0xD0000000,
                    0x20000000,
            };

            return new ColorStateList(states, colors);
        }
    }

    /**
     * Serves pages straight from the activity's fragments list.
     */
    final class GroupPagerAdapter extends FragmentPagerAdapter {
        private SeckillDetailActivity activity;

        public GroupPagerAdapter(FragmentManager fm) {
            super(fm);
            // Bound to the enclosing activity, whose fragments and pageGeneration it reads.
            this.activity = SeckillDetailActivity.this;
        }

        @Override public final Fragment getItem(int position) {
            return activity.fragments.get(position);
        }

        @Override public final int getCount() {
            return activity.fragments.size();
        }

        @Override public long getItemId(int position) {
            // The high half is the load generation and the low half the position, so generation 2,
            // position 3 gives 0x200000003. FragmentPagerAdapter tags its fragments with this id,
            // so a new generation keeps it from reusing fragments of an older load.
            return ((long) activity.pageGeneration << 32) | position;
        }

        @Override public final int getItemPosition(Object object) {
            // Reports every page as gone, so notifyDataSetChanged makes the pager drop all pages
            // and call getItem again.
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_share:
                // Shares the group of the selected tab.
                SeckillGroup group = tabView.getCurrentGroup();
                DialogUtils.showShareDialog(this, group.shareInfo);
                break;
            case R.id.retry:
                // Retry repeats the first load's sequence: loading view on, content hidden until
                // success.
                loadingView.showLoading();
                contentView.setVisibility(View.GONE);
                if (seckillLoader != null)
                    seckillLoader.load();
                break;
            default:
                break;
        }
    }
}
