/*
 * Shows a paged list of diaries for the current user or for another user named in the launch
 * intent. onCreate sets up the views and starts the first load. Pull-to-refresh, load-more and
 * retry all go through loadDiaries, which asks UserService for one page. Its callback merges the
 * page into the shared diaries list, stores the next cursor, and switches between the list and the
 * loading view's empty or error states. DiaryItemClickListener reads the same diaries list and
 * context field, and onCreate sets both before initViews.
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
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.net.RequestListener;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiaryAdapter2;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;

public class DiaryListActivity extends BaseActivity implements View.OnClickListener, RequestListener, PullRefreshListener {

    private WDPullRefreshListView listView;

    private DiaryAdapter2 diaryAdapter;
    private UserService diaryLoader;
    /**
     * Package-visible so DiaryItemClickListener can index into it; it gathers pages across
     * load-more calls and is cleared on each fresh load.
     */
    ArrayList<DIARY> diaries = new ArrayList<>();

    private String dstUserId;
    /**
     * Number of items requested per call; a page with fewer items than this is treated as the last
     * one.
     */
    private int pageSize = 15;
    /**
     * Paging cursor returned by the server; it is reset to "0" for a fresh load and replaced by
     * the value that comes with each page.
     */
    private String nextCursor;
    private boolean hasMore;

    private TextView titleText;
    private TextView diaryNumText;

    private LoadingView loadingView;

    Context context;
    private String diaryTitle;

    /**
     * The target user id travels as the "dst_user_id" extra, which onCreate reads back.
     */
    public static void start(Activity activity, String dstUserId) {
        Intent intent = new Intent();
        intent.setClass(activity, DiaryListActivity.class);
        intent.putExtra("dst_user_id", dstUserId);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before initViews, because initViews starts the first load through it right away.
        this.diaryLoader = new UserService(this);

        setContentView(R.layout.activity_diary_list);
        this.dstUserId = this.getIntent().getStringExtra("dst_user_id");
        // Assigned before initViews so the item click listener has a context to start the detail
        // screen from.
        context = this;

        initViews();
    }

    private void initViews() {
        findViewById(R.id.top_view_back).setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.top_view_text);
        titleText.setVisibility(View.VISIBLE);
        // Sets a provisional self or other-user title before any data arrives; the load callback
        // sets it again once a page is in.
        if (!USER_INFO.isSelf(this.dstUserId)) {
            titleText.setText("TA的公主说");
        } else {
            titleText.setText("我的公主说");
        }
        diaryNumText = (TextView) findViewById(R.id.diary_list_num);

        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);
        loadingView.setEmptyBtnVisible(false);

        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);

        diaryAdapter = new DiaryAdapter2();
        listView.setRefreshLister(this);
        listView.setAdapter(diaryAdapter);
        diaryAdapter.setItemClickListener(new DiaryItemClickListener(this));
        // Load-more stays off until a full page comes back; the callback turns it on.
        listView.setPullLoadEnable(false);

        loadDiaries(false);
        loadingView.showLoading();
    }

    @Override
    public final void onRefresh() {
        loadDiaries(false);
    }

    @Override
    public final void onLoadMore() {
        loadDiaries(true);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.top_view_back:
                finish();
                break;
            // This is the retry button inside the loading view, registered in initViews.
            case R.id.retry:
                loadingView.showLoading();
                loadDiaries(false);
                break;
        }
    }

    private void loadDiaries(final boolean loadMore) {
        // A fresh request always starts from cursor "0", so refresh and retry reload the first
        // page.
        if (!loadMore) {
            this.nextCursor = "0";
        }
        final DiaryListActivity activity = this;
        this.diaryLoader.getDiaryList(this.dstUserId, this.pageSize, this.nextCursor, new DataCallback<Object>() {
            @Override
            public final void onSuccess(Object... data) {
                // Both indicators are stopped whichever gesture started the request.
                activity.listView.stopRefresh();
                activity.listView.stopLoadMore();

                if (!loadMore) {
                    // Only fresh loads drop old items; load-more appends to what is already shown.
                    activity.diaries.clear();
                }
                // data[0]: next cursor, data[1]: value shown in the list title, data[2]: diaries
                activity.nextCursor = (String) data[0];
                ArrayList<DIARY> diaries = (ArrayList<DIARY>) data[2];
                activity.diaryTitle = (String) data[1];
                // With pageSize 15, a page of 15 turns load-more on and a page of 10 turns it off.
                // A last page of exactly 15 leads to one more request that returns fewer items.
                activity.hasMore = diaries.size() >= activity.pageSize;
                activity.diaries.addAll(diaries);
                if (!activity.hasMore) {
                    activity.listView.setPullLoadEnable(false);
                } else {
                    activity.listView.setPullLoadEnable(true);
                }

                // Visibility depends on the accumulated list, so an empty load-more page still
                // leaves earlier items on screen.
                if (activity.diaries.size() > 0) {
                    activity.diaryNumText.setVisibility(View.VISIBLE);
                    activity.listView.setVisibility(View.VISIBLE);
                    activity.loadingView.setVisibility(View.GONE);
                } else {
                    activity.diaryNumText.setVisibility(View.GONE);
                    activity.listView.setVisibility(View.GONE);
                    activity.loadingView.showEmptyView();
                    activity.loadingView.setEmptyBtnVisible(false);
                    activity.loadingView.setEmptyMsg(activity.getString(R.string.diary_list_empty_msg));
                    activity.loadingView.setEmptyIcon(R.drawable.icon_empty_diarylist);
                }

                // Hands the accumulated list to the adapter after every successful response,
                // whether fresh or appended.
                activity.diaryAdapter.setData(activity.diaries);

                // An empty dstUserId counts as the signed-in user, so the header uses the
                // first-person wording. Otherwise it uses the other-user wording, filled in with
                // the title value from data[1].
                if (TextUtils.isEmpty(activity.dstUserId) || activity.dstUserId.equals(UserSession.getInstance().getUserId())) {
                    activity.diaryNumText.setText(activity.getString(R.string.diary_list_title, "我", activity.diaryTitle));
                    activity.titleText.setText("我的公主说");
                } else {
                    activity.diaryNumText.setText(activity.getString(R.string.diary_list_title, "TA", activity.diaryTitle));
                    activity.titleText.setText("TA的公主说");
                }

            }

            @Override
            public final void onFinish() {
                // Only fresh loads switch the loading view to its network-error state here;
                // load-more requests leave it as it is.
                if (!loadMore) {
                    activity.loadingView.showNetworkError();
                }
            }
        });
    }
}
