/*
 * Lists the topics that UserService.getFavTopicList returns for the user id passed in, with
 * pull-to-refresh and cursor paging. loadTopics(false) clears the list and starts again from
 * cursor "0", while loadTopics(true) continues from the stored nextCursor and appends. Each
 * success updates load-more, the count header, the empty view and the title, which depends on
 * whether the id is the current user's own. Tapping a row opens TopicDetailActivity for that
 * topic.
 */
package com.zalmetra.mobileshop.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.TopicListAdapter;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;

public class TopicFavListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {

    private TextView titleText;
    private TextView countText;
    private LoadingView loadingView;
    private WDPullRefreshListView listView;
    private TopicListAdapter adapter;
    private UserService favLoader;
    /**
     * Kept for TopicItemClickListener, which starts the detail screen with it.
     */
    Context context;
    /**
     * The id goes under "dst_user_id", the key onCreate reads.
     */
    public static void start(Activity activity, String dstUserId) {
        Intent intent = new Intent();
        intent.setClass(activity, TopicFavListActivity.class);
        intent.putExtra("dst_user_id", dstUserId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fav_topic_list);

        // Must be read before initViews, which starts the first load with it.
        dstUserId = getIntent().getStringExtra("dst_user_id");

        initViews();
    }

    private void initViews() {
        this.context = this;
        findViewById(R.id.top_view_back).setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.top_view_text);
        titleText.setVisibility(View.VISIBLE);
        countText = (TextView) findViewById(R.id.topic_list_num);
        favLoader = new UserService(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);

        loadingView.setEmptyBtnVisible(false);
        loadingView.setEmptyMsg(getString(R.string.topic_list_empty_msg));
        loadingView.setEmptyIcon(R.drawable.icon_empty_topiclist);
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        listView.setRefreshLister(this);
        adapter = new TopicListAdapter(this);
        listView.setAdapter(adapter);
        adapter.setOnItemClickListener(new TopicItemClickListener(this));

        loadTopics(false);
        loadingView.showLoading();
        // Load-more stays off until a response returns a full page.
        listView.setPullLoadEnable(false);
    }

    /**
     * A page of at least this many items counts as having more: 20 items turn load-more on, 13
     * turn it off.
     */
    private int pageSize = 20;
    private String nextCursor;
    private boolean hasMore;
    ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
    private String totalCount;
    private String dstUserId;

    @Override
    public void onRefresh() {
        loadTopics(false);
    }

    @Override
    public void onLoadMore() {
        loadTopics(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            case R.id.retry:
                loadingView.showLoading();
                loadTopics(false);
                break;
        }
    }

    private void loadTopics(final boolean more) {
        // A refresh or retry always asks from "0"; only load-more uses the cursor from the last
        // response.
        favLoader.getFavTopicList(dstUserId, pageSize, more ? nextCursor : "0", new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... datas) {
            	listView.stopRefresh();
                listView.stopLoadMore();

                if (!more) {
                    topics.clear();
                }

                // Results are [0] the next cursor, [1] this page's topics, [2] the total count
                // shown in the header.
                nextCursor = (String) datas[0];
                ArrayList<TopicInfo> subTopics = (ArrayList<TopicInfo>) datas[1];
                totalCount = (String) datas[2];
                hasMore = (subTopics.size() >= pageSize);
                topics.addAll(subTopics);
                if (!hasMore) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }

                // An empty list after a refresh hides the count and list and shows the empty view
                // set up in initViews.
                if (topics.size() > 0) {
                    countText.setVisibility(View.VISIBLE);
                    countText.setText(getString(R.string.topic_list_title, totalCount));
                    listView.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                } else {
                    countText.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    loadingView.showEmptyView();
                }
                adapter.setData(topics);
                if (!USER_INFO.isSelf(dstUserId)) {
                    titleText.setText("TA的话题");
                } else {
                    titleText.setText("我的话题");
                }
            }

            @Override
            public void onFailure() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed load-more keeps the rows already shown and only stops the spinners;
                // only a full reload shows the network error.
                if (!more) {
                    loadingView.showNetworkError();
                }
            }
        });
    }

    /**
     * childPosition indexes the activity's topics list; the group position is ignored and rows
     * with an empty id do nothing.
     */
    static final class TopicItemClickListener implements GoodsClickListener {
        private TopicFavListActivity activity;

        TopicItemClickListener(TopicFavListActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onItemClick(int groupPosition, int childPosition) {

            if (!TextUtils.isEmpty(activity.topics.get(childPosition).id)) {
                TopicDetailActivity.start(activity.context, activity.topics.get(childPosition).id);
            }
        }
    }
}
