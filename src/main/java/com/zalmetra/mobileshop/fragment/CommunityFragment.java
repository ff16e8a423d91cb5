/*
 * Builds the community tab from three entry buttons and a feed area that holds a child
 * TopicDiaryFragment; this fragment is the click listener for all three buttons. onCreateView adds
 * the feed only when the child fragment manager has none in that container yet. onClick opens the
 * topic list for anyone, but sends a guest to log in before the two entries that need the current
 * user's id.
 */
package com.zalmetra.mobileshop.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.DiaryListActivity;
import com.zalmetra.mobileshop.activity.TopicFavListActivity;
import com.zalmetra.mobileshop.activity.TopicListActivity;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;

/**
 * The community tab: entries to the topics and to the user's own diaries and topics, above the
 * diaries of all topics (whose first visit offers the topics to subscribe).
 */
public class CommunityFragment extends TabFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.community_tab_fragment, container, false);
        view.findViewById(R.id.community_tab_topics).setOnClickListener(this);
        view.findViewById(R.id.community_tab_my_diaries).setOnClickListener(this);
        view.findViewById(R.id.community_tab_my_topics).setOnClickListener(this);
        // The child fragment manager keeps the feed across a view rebuild or a recreation, so
        // adding it every time would stack a second feed in the same container.
        if (getChildFragmentManager().findFragmentById(R.id.community_tab_feed) == null) {
            getChildFragmentManager().beginTransaction().add(R.id.community_tab_feed, new TopicDiaryFragment()).commit();
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        Activity activity = getActivity();
        if (v.getId() == R.id.community_tab_topics) {
            TopicListActivity.start(activity);
            return;
        }
        // Only the topics entry works without a session; both remaining entries pass the logged-in
        // user's id.
        if (!UserSession.isLoggedIn()) {
            ActivityUtils.startLoginActivity(activity);
            return;
        }
        String userId = UserSession.getInstance().getUserId();
        if (v.getId() == R.id.community_tab_my_diaries) {
            DiaryListActivity.start(activity, userId);
        } else if (v.getId() == R.id.community_tab_my_topics) {
            TopicFavListActivity.start(activity, userId);
        }
    }
}
