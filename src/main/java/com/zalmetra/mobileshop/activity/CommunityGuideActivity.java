/*
 * Onboarding screen where the user picks forum topics before confirming. loadTopics fetches the
 * list through DiaryCommentRequester, GuideAdapter shows each topic in the grid, and every loaded
 * topic starts out chosen in selectedIds. The activity is the OnSelectListener handed to each
 * GuideTopicView, and onSelectChanged keeps selectedIds, the count text and the confirm bar's look
 * in step. Confirm needs at least one choice and a logged-in session; it sends the ids as one
 * "|"-joined string and on success posts a BusEvent and closes. setViewState switches between
 * loading, error, empty and content by an int code.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.shared.bus.event.BusEvent;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.view.GuideTopicView;
import com.zalmetra.mobileshop.view.LoadingView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * 论坛标签选择引导页
 */
public class CommunityGuideActivity extends BaseActivity implements View.OnClickListener, GuideTopicView.OnSelectListener {

    private DiaryCommentRequester topicService;
    private List<TopicInfo> topics;
    /**
     * A list rather than a set: onSelectChanged adds without checking for an existing entry, and
     * remove drops one occurrence.
     */
    private List<String> selectedIds;

    private GridView guideGrid;
    private GuideAdapter guideAdapter;
    private TextView choiceText;
    private RelativeLayout confirmLayout;
    private ImageView arrowView;
    private LoadingView loadingView;
    private View bottomLine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Slide-in from the bottom, matched by the exit animation set in finish().
        overridePendingTransition(R.anim.dialog_enter_bottom, 0);

        setContentView(R.layout.activity_community_guide);

        confirmLayout = (RelativeLayout) findViewById(R.id.topic_guide_choice_ok);
        confirmLayout.setOnClickListener(this);

        findViewById(R.id.skip).setOnClickListener(this);

        choiceText = (TextView) findViewById(R.id.guide_choice_show);
        arrowView = (ImageView) findViewById(R.id.topic_guide_arrow);

        loadingView = (LoadingView) findViewById(R.id.loading);
        // The error view's retry returns to the loading state and fetches the topics again.
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                setViewState(0);
                loadTopics();
            }
        });

        topics = new ArrayList<TopicInfo>();
        selectedIds = new ArrayList<String>();

        topicService = new DiaryCommentRequester(this);

        bottomLine = findViewById(R.id.topic_guide_bottom_line);

        guideGrid = (GridView) findViewById(R.id.community_guide);
        guideAdapter = new GuideAdapter(this);
        guideGrid.setAdapter(guideAdapter);

        setViewState(0);
        loadTopics();
    }

    public final void loadTopics() {
        topicService.loadTopics(new DataCallback<List<TopicInfo>>() {
            @Override
            public final void onSuccess(List<TopicInfo>[] objects) {
                // State 3 hides the loading view and shows the confirm bar.
                setViewState(3);
                // The callback delivers an array; its first element holds the topic list.
                List[] result = (List[]) objects;
                topics = result[0];
                // The text starts as "all of all" because every topic is selected just below.
                choiceText.setText(getString(R.string.community_guide_choice, topics.size(), topics.size()));
                guideAdapter.setTopics(topics);
                // every topic starts out selected
                selectedIds.clear();
                for (int i = 0; i < topics.size(); i++) {
                    selectedIds.add(topics.get(i).id);
                }
            }

            @Override
            public final void onFailure() {
                // State 1 shows the error view and hides the confirm bar.
                setViewState(1);
            }
        });
    }

    @Override
    public final void onSelectChanged(TopicInfo topic, boolean isSelected) {
        if (isSelected) {
            selectedIds.add(topic.id);
        } else {
            selectedIds.remove(topic.id);
        }
        // With nothing chosen the bar turns white with grey "no choice" text, no arrow and a
        // visible bottom line; otherwise it is orange with "chosen of total" text, e.g. 2 of 5
        // topics.
        if (selectedIds.size() == 0) {
            confirmLayout.setBackgroundColor(Color.WHITE);
            choiceText.setText(getString(R.string.community_guide_no_choice, topics.size()));
            choiceText.setTextColor(Color.parseColor("#525250"));
            arrowView.setVisibility(View.GONE);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            choiceText.setTextColor(Color.WHITE);
            arrowView.setVisibility(View.VISIBLE);
            bottomLine.setVisibility(View.INVISIBLE);
            confirmLayout.setBackgroundColor(Color.parseColor("#FF540D"));
            choiceText.setText(getString(R.string.community_guide_choice, selectedIds.size(), topics.size()));
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.skip:
                finish();
                break;
            case R.id.topic_guide_choice_ok:
                // A toast stops the confirm and nothing is sent.
                if (selectedIds.size() == 0) {
                    Toast.makeText(this, "至少选择一个的额", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (isLoggedIn()) {
                    submitChoices();
                } else {
                    // Without a session the login screen opens; this screen stays open and nothing
                    // is submitted here.
                    ActivityUtils.startLoginActivity(this);
                }
                break;
            default:
                break;
        }
    }

    private void submitChoices() {
        // selected ids are sent as one "|"-separated string
        StringBuilder sb = new StringBuilder();
        for (String id : selectedIds) {
            sb.append(id);
            sb.append("|");
        }
        // Trims the trailing separator: ids "3" and "7" give "3|7|" and then "3|7". onClick only
        // calls this with at least one id; on an empty list setLength(-1) would throw.
        sb.setLength(sb.length() - 1);
        topicService.submitTopics(sb.toString(), new DataCallback<Boolean>() {
            @Override
            public final void onSuccess(Boolean[] objects) {
                finishWithEvent();
            }

            @Override
            public final void onFailure() {
                // A failed submit shows the error view, whose retry reloads the topics rather than
                // resubmitting.
                setViewState(1);
            }
        });
    }

    private static boolean isLoggedIn() {
        return UserSession.getInstance().isLoggedIn();
    }

    /**
     * Codes: 0 loading, 1 error, 2 empty, 3 content; code 2 leaves the confirm bar's visibility as
     * it was.
     */
    private void setViewState(int viewType) {
        switch (viewType) {
            case 0:
                loadingView.showLoading();
                confirmLayout.setVisibility(View.GONE);
                break;
            case 1:
                loadingView.showError();
                confirmLayout.setVisibility(View.GONE);
                break;
            case 2:
                loadingView.showEmpty();
                break;
            case 3:
                loadingView.setVisibility(View.GONE);
                confirmLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    private void finishWithEvent() {
        // Subscribers on the default EventBus receive event code 13 before the screen closes.
        EventBus.getDefault().post(new BusEvent(13));
        finish();
    }

    /**
     * Every exit (skip, submit, back) goes through finish, so each one gets the slide-down exit
     * animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.dialog_exit_bottom);
    }

    final class GuideAdapter extends BaseAdapter {
        private Context context;
        private List<TopicInfo> topics;
        /**
         * Used as the context for new GuideTopicView items.
         */
        private CommunityGuideActivity act;
        private GuideTopicView.OnSelectListener listener;

        public GuideAdapter(GuideTopicView.OnSelectListener listener) {
            super();
            this.topics = new ArrayList<TopicInfo>();
            this.act = CommunityGuideActivity.this;
            this.listener = listener;
        }

        public final void setTopics(List<TopicInfo> topics) {
            this.topics = topics;
            notifyDataSetChanged();
        }

        @Override
        public final int getCount() {
            return topics.size();
        }

        @Override
        public final Object getItem(int i) {
            // Returns the position itself, not the topic.
            return i;
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            GuideTopicView guideItem;
            // Recycled views still show their previous topic, so the image and title are rebound
            // on every call.
            if (convertView == null) {
                guideItem = new GuideTopicView(act, listener);
                convertView = guideItem;
            } else {
                guideItem = (GuideTopicView) convertView;
            }

            guideItem.setImageDrawable(topics.get(position));
            guideItem.setTitle(topics.get(position));

            return convertView;
        }
    }
}
