/*
 * Lists the diaries of one topic, either featured or latest, or the latest of all topics when no
 * topic is given, loading them a page at a time by cursor. A page arrives either from the topic's
 * page through setDiaryList or from the fragment's own load, and both paths end in showDiaries.
 * Requests can come before the view exists, so the page or the load is held until onCreateView.
 * The adapter's item actions open a diary or its author, or toggle the diary's praise once the
 * server confirms it.
 */
package com.zalmetra.mobileshop.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.fragment.TitledPage;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.AppPrefs;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.CommunityGuideActivity;
import com.zalmetra.mobileshop.activity.DiaryDetailActivity;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.adapter.DiaryAdapter;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.DIARY;

import java.util.List;

/**
 * Diaries of a topic (argument "topic_id"), featured ones (argument "choice" 1, most praised
 * first) or the latest (0), paged by cursor. Without a topic it shows the latest diaries of all
 * topics, with pull to refresh: the community tab, which opens the topics guide on the first
 * visit. A tap opens a diary or its author; the heart praises it.
 */
public class TopicDiaryFragment extends TitledPage implements PullRefreshListener {

    /**
     * Preference key read and cleared in onCreate, so the topics guide opens only on the first
     * visit to the all-topics list.
     */
    private static final String KEY_FIRST_INTO_COMMUNITY = "is_first_into_community";

    private String topicId;
    private int choice;
    /**
     * Cursor of the next page; "0" means there is none, which keeps load-more off.
     */
    private String cursor = "0";
    private WDPullRefreshListView listView;
    private View emptyView;
    private DiaryAdapter adapter;
    private DiaryCommentRequester requester;
    /** a first page handed over (or asked for) before the view was made */
    private List<DIARY> pendingDiaries;
    /**
     * Set when loadData runs before onCreateView; onCreateView then loads.
     */
    private boolean loadPending;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            topicId = args.getString("topic_id");
            choice = args.getInt("choice");
        }
        requester = new DiaryCommentRequester(getActivity());
        // the community tab shown the first time offers the topics to subscribe
        if (TextUtils.isEmpty(topicId) && AppPrefs.isFirstTime(KEY_FIRST_INTO_COMMUNITY)) {
            // The flag is cleared before the guide starts, so returning to this tab does not open
            // it again.
            AppPrefs.clearFirstTime(KEY_FIRST_INTO_COMMUNITY);
            startActivity(new Intent(getActivity(), CommunityGuideActivity.class));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.topic_diary_fragment, container, false);
        emptyView = view.findViewById(R.id.empty_view);
        listView = (WDPullRefreshListView) view.findViewById(R.id.wdListView);
        adapter = new DiaryAdapter(getActivity());
        adapter.setActionListener(actionListener);
        listView.setAdapter(adapter);
        listView.setRefreshLister(this);
        // Load-more stays off until showDiaries sees a usable next cursor.
        listView.setPullLoadEnable(false);
        if (!TextUtils.isEmpty(topicId)) {
            // the topic's page refreshes itself and its diaries
            listView.disableRefresh();
        }
        // A page handed over early is shown and dropped. Otherwise the all-topics list loads
        // itself, and a topic's list loads only if asked.
        if (pendingDiaries != null) {
            showDiaries(pendingDiaries, false);
            pendingDiaries = null;
        } else if (loadPending || TextUtils.isEmpty(topicId)) {
            loadData();
        }
        return view;
    }

    @Override
    public String getTitle() {
        // Choice 1 gets the featured title; any other value gets the latest one.
        return choice == 1 ? "精选" : "最新";
    }

    /** The list can still scroll back up: the topic page's header stays pinned meanwhile. */
    @Override
    public boolean isAtBottom() {
        return listView != null && listView.getListView().canScrollVertically(-1);
    }

    /** Shows a first page loaded by the topic's page, with the cursor of the next. */
    public void setDiaryList(List<DIARY> diaries, String cursor) {
        // The cursor is stored before the list is shown, because showDiaries reads it to decide on
        // load-more.
        this.cursor = cursor;
        if (listView == null) {
            pendingDiaries = diaries;
        } else {
            showDiaries(diaries, false);
        }
    }

    /** Loads the first page. */
    public void loadData() {
        if (listView == null) {
            loadPending = true;
            return;
        }
        loadPending = false;
        // The first page is always asked for from cursor "0", so showDiaries replaces the list
        // instead of appending to it.
        load("0");
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMore() {
        load(cursor);
    }

    private void load(final String from) {
        requester.loadTopicDiaries(topicId, choice, from, new DataCallback<Object>() {
            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Object... result) {
                // The result holds the page's diaries at index 0 and the next cursor at index 1.
                // The cursor is set first for the same reason as in setDiaryList.
                cursor = (String) result[1];
                // Any cursor other than "0" means a following page, so its diaries are appended.
                showDiaries((List<DIARY>) result[0], !"0".equals(from));
            }

            @Override
            public void onFailure() {
                if (listView != null) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                }
            }
        });
    }

    private void showDiaries(List<DIARY> diaries, boolean append) {
        if (listView == null) {
            return;
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        if (append) {
            adapter.addData(diaries);
        } else {
            adapter.setData(diaries);
        }
        emptyView.setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
        // Load-more is on only for a real next cursor. For example, "24" turns it on, while "0" or
        // empty turns it off.
        listView.setPullLoadEnable(!TextUtils.isEmpty(cursor) && !"0".equals(cursor));
    }

    private final GoodsClickListener actionListener = new GoodsClickListener() {
        @Override
        public void onItemClick(int action, int position) {
            // The tapped row's diary is found by its position in the adapter's current data.
            DIARY diary = adapter.getDiary(position);
            switch (action) {
                case DiaryAdapter.ACTION_OPEN:
                    DiaryDetailActivity.start(getActivity(), diary.id);
                    break;
                case DiaryAdapter.ACTION_AUTHOR:
                    PersonDetailActivity.start(getActivity(), diary.author.userId);
                    break;
                case DiaryAdapter.ACTION_PRAISE:
                    togglePraise(diary);
                    break;
                default:
                    break;
            }
        }
    };

    private void togglePraise(final DIARY diary) {
        // The wanted state is the opposite of the current one. The diary changes only when the
        // request succeeds, so a failed call leaves the heart as it was.
        final boolean like = !diary.praised;
        DataCallback<Boolean> callback = new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean... result) {
                diary.praised = like;
                // The count is clamped at zero, so cancelling a praise at count 0 gives max(0, -1)
                // = 0.
                diary.praiseCount = Math.max(0, diary.praiseCount + (like ? 1 : -1));
                adapter.notifyDataSetChanged();
            }
        };
        if (like) {
            requester.praise(diary.id, callback);
        } else {
            requester.cancelPraise(diary.id, callback);
        }
    }
}
