/*
 * Shows one topic's header, reward goods and two pages of diaries, and lets the user subscribe,
 * share and start a new diary. The topic id comes from the launching intent; onCreate builds the
 * views and two TopicDiaryFragment pages, then loadTopic asks DiaryCommentRequester for the
 * detail. A successful load stores the topic, reward info and page cursor in fields, binds the
 * header, gives the first diary batch to the first page and tells the second page to load itself.
 * loadTopic is run again on pull-to-refresh, retry, some bus events, and onRestart when
 * needsReload is set, and the click handlers read the fields it filled.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shared.bus.event.BusEvent;
import com.external.widget.PagerSlidingTabStrip;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.RefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshView;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.fragment.TopicDiaryFragment;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.SIMPLEGOODS;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.protocol.entity.TopicRewardInfo;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.DiaryShareRewardGoodsView;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;
import com.zalmetra.mobileshop.view.PinnedInnerViewPager;
import com.zalmetra.mobileshop.view.PinnedScrollView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TopicDetailActivity extends BaseActivity
        implements View.OnClickListener, RefreshListener, DiaryShareRewardGoodsView.OnGoodsClickListener {

    private View topBar;
    private RelativeLayout topInfoView;
    private View topLine;
    private TextView titleText;
    private ImageView backButton;
    private ImageView shareButton;

    /**
     * Read from the intent in onCreate, which finishes the screen when it is missing or empty, so
     * the loads and fragment arguments that use it see a non-empty id.
     */
    private String topicId;

    private LoadingView loadingView;
    private NetImageView coverImage;
    private TextView popularText;
    private TextView favText;
    private TextView memberText;
    private TextView descText;

    private View joinButton;
    private TextView joinStatusText;

    private WDPullRefreshView refreshView;
    private View recommendSection;

    /**
     * Null until the first successful load, which is why updateJoinButton, changeSubscription and
     * the join click check it; SubscriptionCallback writes its subscribed flag directly.
     */
    TopicInfo topic;

    private PinnedScrollView scrollView;
    private PinnedInnerViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private View newDiaryButton;

    private DiaryShareRewardGoodsView goodsView;
    private View rewardShareView;
    /**
     * Third item of a load result; decides whether the new-diary button and goods clicks go to the
     * publish or goods page or to the reward page, and stays null until a load succeeds.
     */
    private TopicRewardInfo rewardInfo;

    private DiaryCommentRequester dataLoader;

    /**
     * The id goes under "topic_id", the key onCreate reads back.
     */
    public static void start(Context context, String topicId) {
        Intent intent = new Intent(context, TopicDetailActivity.class);
        intent.putExtra("topic_id", topicId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_topic_detail);

        topBar = findViewById(R.id.top_view);
        topInfoView = (RelativeLayout) findViewById(R.id.topic_detail_info_top_view);
        descText = (TextView) findViewById(R.id.topic_detail_desc);
        // On KitKat and later the status-bar height is added to the top bar's top padding, to the
        // 260dp header height and to the 77dp top margin of the description, so these keep the
        // same room below the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(this, 260) + ToastUtils.getStatusBarHeight(this));
            topBar.setPadding(0, ToastUtils.getStatusBarHeight(this), 0, 0);
            topInfoView.setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams descParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(this, 80));
            descParam.topMargin = ToastUtils.dpToPx(this, 77) + ToastUtils.getStatusBarHeight(this);
            descParam.leftMargin = ToastUtils.dpToPx(this, 25);
            descParam.rightMargin = ToastUtils.dpToPx(this, 25);
            descText.setLayoutParams(descParam);
        }
        topLine = findViewById(R.id.top_line);
        titleText = (TextView) findViewById(R.id.top_view_text);
        backButton = (ImageView) findViewById(R.id.top_view_back);
        backButton.setOnClickListener(this);
        shareButton = (ImageView) findViewById(R.id.top_view_share);
        shareButton.setOnClickListener(this);

        recommendSection = findViewById(R.id.topic_detail_recommend_diary_goods);
        goodsView = (DiaryShareRewardGoodsView) findViewById(R.id.goods_detail_diary_horizontal_list);
        goodsView.setListener(this);
        rewardShareView = findViewById(R.id.topic_reward_share_goods_about);
        rewardShareView.setOnClickListener(this);

        newDiaryButton = findViewById(R.id.topic_detail_new_diary);
        newDiaryButton.setOnClickListener(this);

        // start stores a String under this key, so the cast holds on that path; a missing or empty
        // id closes the screen before initViews, the requester and the bus registration run.
        topicId = (String) getIntent().getSerializableExtra("topic_id");
        if (TextUtils.isEmpty(topicId)) {
            finish();
            return;
        }

        // initViews builds the fragments with topicId in their arguments, so it has to follow the
        // id check, and dataLoader must exist before loadTopic uses it.
        initViews();
        dataLoader = new DiaryCommentRequester(this);

        loadTopic(topicId);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved, not even the framework's view state.
    }

    /**
     * The loading view stays visible until the first response; the fragments are created before
     * setupViewPager because it hands that list to the pager.
     */
    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);

        loadingView.setVisibility(View.VISIBLE);
        loadingView.showLoading();

        coverImage = (NetImageView) findViewById(R.id.topic_detail_image);
        popularText = (TextView) findViewById(R.id.topic_detail_popular);
        favText = (TextView) findViewById(R.id.topic_detail_fav);
        memberText = (TextView) findViewById(R.id.topic_detail_member);

        joinButton = findViewById(R.id.topic_detail_join);
        joinButton.setOnClickListener(this);

        joinStatusText = (TextView) findViewById(R.id.topic_detail_join_status);

        refreshView = (WDPullRefreshView) findViewById(R.id.wdRefreshView);
        refreshView.setRefreshLister(this);

        scrollView = (PinnedScrollView) findViewById(R.id.pinnedScrollView);
        // The pinned offset is 96dp, plus the status-bar height on KitKat and later to match the
        // padded top bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            scrollView.setTopPadding(ToastUtils.dpToPx(this, 96) + ToastUtils.getStatusBarHeight(this));
        } else {
            scrollView.setTopPadding(ToastUtils.dpToPx(this, 96));
        }
        scrollView.setOnScrollListener(new PinnedScrollView.PinnedScrollListener() {
            @Override
            public void onScroll(float alpha) {
                // alpha fades the bar from transparent to opaque white, e.g. alpha 0.5 gives
                // argb(127, 255, 255, 255); the title is pure white at 0 and dark gray with the
                // same alpha otherwise, icons switch from white to black at 0.5, and the divider
                // shows only at exactly 1.0.
                int color = Color.argb((int) (alpha * 255), 255, 255, 255);
                topBar.setBackgroundColor(color);
                int colorText;
                if (alpha == 0) {
                    colorText = 0xffffffff;
                    titleText.setTextColor(colorText);
                } else {
                    colorText = Color.argb((int) (alpha * 255), 25, 25, 25);
                    titleText.setTextColor(colorText);
                }

                if (alpha < 0.5) {
                    backButton.setColorFilter(Color.WHITE);
                    shareButton.setColorFilter(Color.WHITE);
                } else {
                    backButton.setColorFilter(Color.rgb(0, 0, 0));
                    shareButton.setColorFilter(Color.rgb(0, 0, 0));
                }

                topLine.setVisibility(alpha == 1.0f ? View.VISIBLE : View.GONE);
            }
        });

        initFragments();
        setupViewPager();
    }

    /**
     * Index 0 gets choice 1 and is given the preloaded diary list, index 1 gets choice 0 and loads
     * its own; loadTopic relies on this order.
     */
    private List<TopicDiaryFragment> fragments = new ArrayList<TopicDiaryFragment>();
    private void setupViewPager() {
        viewPager = (PinnedInnerViewPager) findViewById(R.id.viewpager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pagerSlidingTab);

        tabStrip.setAutoExpand(true);
        tabStrip.setTextColorResource(R.color.TextColorGrayDark);
        tabStrip.setSelectTextColorResource(R.color.TextColorRed);
        tabStrip.setIndicatorAlignBottom(true);
        tabStrip.setIndicatorColorResource(R.color.BgColorRed);
        tabStrip.setUnderlineHeight(1);

        viewPager.setPages(fragments, this.getSupportFragmentManager());
    }

    private void initFragments() {
        // The size check stops a second call from adding another pair of pages.
        if (fragments.size() == 0) {
            TopicDiaryFragment fragment1 = new TopicDiaryFragment();
            Bundle data1 = new Bundle();
            data1.putString("topic_id", topicId);
            data1.putInt("choice", 1);
            fragment1.setArguments(data1);
            fragments.add(fragment1);

            TopicDiaryFragment fragment2 = new TopicDiaryFragment();
            Bundle data2 = new Bundle();
            data2.putString("topic_id", topicId);
            data2.putInt("choice", 0);
            fragment2.setArguments(data2);
            fragments.add(fragment2);
        }
    }

    /**
     * Set only when the new-diary button sends the user to the reward page; onRestart clears it
     * and reloads once on return.
     */
    private boolean needsReload;
    @Override
    protected void onRestart() {
        super.onRestart();
        if (needsReload) {
            needsReload = false;
            loadTopic(topicId);
        }
    }

    /**
     * Fills the header from the topic; the goods row shows only when rewardGoods has a non-empty
     * goodsList, and the reward link shows only when its description is non-empty, so either can
     * appear without the other.
     */
    private void bindTopic(final TopicInfo topic) {
        titleText.setText(topic.name);
        coverImage.setImageURI(Uri.parse(topic.image.url));
        popularText.setText(formatHtmlText(R.string.community_topic_detail_popular, topic.popularity));
        favText.setText(formatHtmlText(R.string.community_topic_detail_fav, topic.favCount));
        memberText.setText(formatHtmlText(R.string.community_topic_detail_member, topic.memberCount));
        descText.setText(topic.desc);

        if (topic.rewardGoods != null && topic.rewardGoods.goodsList.size() > 0) {
            recommendSection.setVisibility(View.VISIBLE);
            goodsView.setGoodsList(topic.rewardGoods.goodsList);
        } else {
            recommendSection.setVisibility(View.GONE);
        }
        if (topic.rewardGoods == null || TextUtils.isEmpty(topic.rewardGoods.description)) {
            rewardShareView.setVisibility(View.GONE);
        } else {
            rewardShareView.setVisibility(View.VISIBLE);
        }
        updateJoinButton();

        // The guide screen starts only while this first-time flag is set, and the flag is cleared
        // through AppPrefs right after starting it.
        if (AppPrefs.isFirstTime("is_first_into_community_detail")) {
            startActivity(new Intent(this, TopicDetailRewardGuide.class));
            AppPrefs.clearFirstTime("is_first_into_community_detail");
        }
    }

    /**
     * Results arrive in a fixed order: [0] TopicInfo, [1] the diary list for the first page, [2]
     * TopicRewardInfo, [3] the next-page cursor; both branches stop the pull-to-refresh animation.
     */
    private void loadTopic(final String topicId) {
        dataLoader.getTopicDetail(topicId, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... datas) {
                loadingView.setVisibility(View.GONE);
                refreshView.stopRefresh();

                topic = (TopicInfo) datas[0];

                if (topic.shareInfo != null) {
                    shareButton.setVisibility(View.VISIBLE);
                } else {
                    shareButton.setVisibility(View.GONE);
                }
                // Restores the transparent bar and white back icon that onFailure replaces with a
                // gray bar and plain icon.
                findViewById(R.id.top_view).setBackgroundColor(Color.parseColor("#00000000"));
                backButton.setColorFilter(Color.parseColor("#ffffff"));
                newDiaryButton.setVisibility(View.VISIBLE);
                bindTopic(topic);

                List diaries = (List) datas[1];
                rewardInfo = (TopicRewardInfo) datas[2];
                pageCursor = (String) datas[3];

                // Pages are set again on each load, then the first page gets the diaries and
                // cursor, the tab strip is bound, and the second page reloads.
                viewPager.setPages(fragments, getSupportFragmentManager());
                fragments.get(0).setDiaryList(diaries, pageCursor);
                tabStrip.setViewPager(viewPager);
                fragments.get(1).loadData();
            }

            @Override
            public void onFailure() {
                // The topic field keeps whatever an earlier load stored; only the new-diary button
                // is hidden and the retry view shown.
                loadingView.showNetworkError();
                refreshView.stopRefresh();
                newDiaryButton.setVisibility(View.GONE);

                findViewById(R.id.top_view).setBackgroundResource(R.color.BgColorGrayTop);
                backButton.clearColorFilter();
            }
        });
    }

    /**
     * The callback records the requested state; nothing is sent while topic is still null.
     */
    private void changeSubscription(final boolean joining) {
        if (topic != null) {
            SubscriptionCallback callback = new SubscriptionCallback(this, joining);

            if (joining) {
                dataLoader.subscribeTopic(topic.id, callback);
            } else {
                dataLoader.unsubscribeTopic(topicId, callback);
            }
        }
    }

    /**
     * Shows the subscribed label on a gray background, or the subscribe label on a red one.
     */
    void updateJoinButton() {
        if (topic != null) {
            if (topic.subscribed) {
                joinStatusText.setText("已订阅");
                joinButton.setBackgroundResource(R.drawable.btn_gray_circle);
            } else {
                joinStatusText.setText("订阅");
                joinButton.setBackgroundResource(R.drawable.btn_red_circle);
            }
        }
    }

    /**
     * The value is put into the string resource first and the result parsed as HTML, so markup in
     * the resource text becomes spans.
     */
    private Spanned formatHtmlText(int res, String value) {
        return Html.fromHtml(getString(res, value));
    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // type 8 carries a topic id: reload only when it is this topic
        if (event.getType() == 8) {
            String topicId = event.getData();
            if (this.topicId.equals(topicId)) {
                loadTopic(this.topicId);
                // Only this branch shows the loading view; the type 9 branch reloads whatever the
                // event data is, without it.
                loadingView.showLoading();
            }
        } else if (event.getType() == 9) {
            loadTopic(this.topicId);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_share:
                DialogUtils.showShareDialog(this, topic.shareInfo);
                break;
            case R.id.topic_detail_join:
                if (topic != null) {
                    changeSubscription(!topic.subscribed);
                }
                break;
            case R.id.topic_reward_share_goods_about:
                CardListActivity.start(this, "786");
                break;
            case R.id.topic_detail_new_diary:
                // Logged-out users go to login; with reward info, an available reward opens the
                // topic's publish URL, otherwise the reward page opens and a reload is queued for
                // the return; with no reward info yet, the topic is loaded again instead.
                if (!UserSession.isLoggedIn()) {
                    ActivityUtils.startLoginActivity(this);
                    return;
                }
                if (rewardInfo != null) {
                	if(rewardInfo.available == true)
                	{
                		UrlRouter.open(this, topic.publishUrl, false);
                	}
                	else
                	{
                		needsReload = true;
                		UrlRouter.open(this, rewardInfo.url, false);
                	}
                } else {
                    loadTopic(topicId);
                }
                break;
            // The retry id belongs to the loading view's button, wired in initViews.
            case R.id.retry:
                loadingView.showLoading();
                loadTopic(topicId);
                break;
        }
    }

    @Override
    public void onRefresh() {
        loadTopic(topicId);
    }

    /**
     * Starts at "0" and is replaced by datas[3] on each successful load.
     */
    private String pageCursor = "0";

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Does nothing before reward info has loaded; unlike the new-diary path it does not set
     * needsReload when it opens the reward page.
     */
    @Override
    public void onGoodsClick(SIMPLEGOODS goods) {
        if (rewardInfo != null) {
        	if(rewardInfo.available == true)
        	{
        		UrlRouter.open(this, goods.actionUrl, false);
        	}
        	else
        	{
        		UrlRouter.open(this, rewardInfo.url, false);
        	}
        }
    }

    /**
     * Static nested class holding the activity; subscribe is the direction that was requested, not
     * the server's answer.
     */
    static final class SubscriptionCallback implements DataCallback<Boolean> {
        private TopicDetailActivity activity;
        private boolean subscribe;

        /**
         * subscribe is true for subscribing and false for unsubscribing.
         */
        SubscriptionCallback(TopicDetailActivity activity, boolean subscribe) {
            this.activity = activity;
            this.subscribe = subscribe;
        }

        @Override
        public final void onSuccess(Boolean[] results) {
            // The requested state is written locally and results is not read; the toast and button
            // then reflect that state.
            activity.topic.subscribed = subscribe;
            if (subscribe) {
                ToastUtils.showToast(activity, "订阅话题后，会收到新的公主说提示");
            } else {
                ToastUtils.showToast(activity, "已取消订阅");
            }
            activity.updateJoinButton();
        }

        private void applyResult() {
            activity.topic.subscribed = subscribe;
            if (subscribe) {
                ToastUtils.showToast(activity, "订阅话题后，会收到新的公主说提示");
            } else {
                ToastUtils.showToast(activity, "已取消订阅");
            }
            activity.updateJoinButton();
        }

        @Override
        public final void onFailure() {

        }
    }
}
