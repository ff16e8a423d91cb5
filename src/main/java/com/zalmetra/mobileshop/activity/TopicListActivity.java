/*
 * Shows a pull-to-refresh list of topics fetched page by page through DiaryCommentRequester, and
 * opens a topic's detail screen when one is tapped. The first load, a refresh and a retry all
 * request page 0 and replace the adapter's contents, while load-more requests the stored nextPage
 * and appends. Each successful response sets nextPage and hasMore, which decide whether
 * pull-to-load stays enabled. Errors show the full-screen retry view only when nothing is being
 * appended.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.TopicAdapter;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {

    private static final int PAGE_SIZE = 20;

    private TextView titleView;
    private TopicAdapter adapter;
    private DiaryCommentRequester dataLoader;
    private WDPullRefreshListView listView;
    private LoadingView loadingView;

    /**
     * Both are set from each successful response: nextPage is the page to request on the next
     * load-more, and hasMore is true only when that page is above zero.
     */
    private boolean hasMore;
    private int nextPage;

    public static void start(Context context) {
        Intent it = new Intent(context, TopicListActivity.class);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_list);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.top_view_back).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.top_view_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("全部话题");

        dataLoader = new DiaryCommentRequester(this);

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        loadingView.setEmptyBtnVisible(false);
        loadingView.setEmptyMsg(getString(R.string.topic_list_empty_msg));
        loadingView.setEmptyIcon(R.drawable.icon_empty_topiclist);

        listView = (WDPullRefreshListView) findViewById(R.id.wdListview);
        listView.setRefreshLister(this);
        adapter = new TopicAdapter();
        listView.setAdapter(adapter);
        adapter.setOnTopicClickListener(new TopicClickListener(this));
        loadTopics(false);
        loadingView.showLoading();
        // Load-more stays off until the first response reports that a further page exists.
        listView.setPullLoadEnable(false);
    }

    @Override
    public final void onRefresh() {
        loadTopics(false);
    }

    @Override
    public final void onLoadMore() {
        loadTopics(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            // The retry button sits inside the loading view; pressing it shows the spinner again
            // and restarts from the first page.
            case R.id.retry:
                loadingView.showLoading();
                loadTopics(false);
                break;
        }
    }

    private void loadTopics(final boolean append) {
        // Page 0 is requested for a refresh; otherwise the page number returned by the last
        // response is used.
        dataLoader.load(append ? nextPage : 0, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... args) {
                loadingView.setVisibility(View.GONE);
                listView.stopRefresh();
                listView.stopLoadMore();

                // The callback delivers the next page number first and the topic list second. For
                // example, a reply of 3 enables pull-to-load and the next onLoadMore asks for page
                // 3, while a reply of 0 disables it.
                nextPage = (int) args[0];
                hasMore = nextPage > 0;
                List topics = (List) args[1];
                if (append) {
                    adapter.appendTopics(topics);
                } else {
                    adapter.setTopics(topics);
                }

                if (!hasMore) {
                    listView.setPullLoadEnable(false);
                } else {
                    listView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onError() {
                listView.stopRefresh();
                listView.stopLoadMore();
                // A failed append leaves the topics already shown in place and only stops the
                // footer; a failed refresh replaces the list with the network error view.
                if (!append) {
                    loadingView.showNetworkError();
                }
            }
        });
    }

    static final class TopicClickListener implements TopicAdapter.OnTopicClickListener {
        private TopicListActivity activity;

        TopicClickListener(TopicListActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onTopicClick(TopicInfo topicInfo) {
            // Topics without an id are ignored, since the detail screen is opened by id.
            if (!TextUtils.isEmpty(topicInfo.id))
                TopicDetailActivity.start(activity, topicInfo.id);
        }
    }
}
