/*
 * Shows one user's profile page: a header with avatar, blurred background, badges, counts, intro,
 * follow button and a horizontal topic strip, above a pull-to-refresh list of that user's diary
 * posts. The target user id arrives as an Intent extra set by start. onCreate wires the views in
 * initViews, then loadData fetches everything through UserService in one request. Its success
 * callback stores the user, topics, diaries, a paging cursor and share data in fields, and
 * bindData pushes them into the views. Load-more requests later append pages using the stored
 * cursor, and header clicks route through onClick to other screens or to follow/unfollow calls.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.external.horizontalListView.HorizontalListView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.image.GaussianBlur;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiaryListAdapter;
import com.zalmetra.mobileshop.service.UserService;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.SHARE;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.protocol.entity.USER;
import com.zalmetra.mobileshop.protocol.entity.UserSession;
import com.zalmetra.mobileshop.util.ActivityUtils;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;

import java.util.ArrayList;

public class PersonDetailActivity extends BaseActivity implements View.OnClickListener,PullRefreshListener{
    /**
     * Filled by loadData's success callback and passed to the share dialog; null until the first
     * load succeeds.
     */
    private SHARE share;
    LoadingView loadingView;
    private TextView titleText;
    private View topView;

    WDPullRefreshListView pullListView;
    private ImageView shareButton;

    // 用户信息相关
    USER user;
    private NetImageView avatarImage;
    private TextView praiseNumText;
    private TextView postNumText;
    private TextView followNumText;
    private TextView fansNumText;
    private TextView introText;

    /**
     * Replaced, not appended to, on each loadData success, then handed to diaryAdapter in
     * bindData.
     */
    private ArrayList<DIARY> diaries = new ArrayList<DIARY>();
    /**
     * Id of the profile being shown, read once from the dst_user_id extra and reused by both
     * requests and by the list screens opened from onClick.
     */
    private String userId;
    private SimpleDraweeView badgeImage;
    ImageView backImage;
    private RelativeLayout infoHeader;

    //帖子列表相关
    DiaryListAdapter diaryAdapter;
    /**
     * Paging cursor from the latest response; null or "0" means no more posts, which turns
     * load-more off.
     */
    public String nextCursor;
    private HorizontalListView topicListView;
    TopicAdapter topicAdapter;
    /**
     * TopicAdapter reads this field on every call, so reassigning it in loadData is enough for
     * notifyDataSetChanged to show the new list.
     */
    private ArrayList<TopicInfo> topics = new ArrayList<TopicInfo>();
    private ImageView badgeDetailImage;

    TextView followButton;
    private TextView topicTitleText;
    private TextView postListTitleText;
    private UserService userService;

    /**
     * Launches this screen for the given user; the extra key must match the one onCreate reads.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent();
        intent.setClass(context, PersonDetailActivity.class);
        intent.putExtra("dst_user_id", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_detail);
        userService = new UserService(this);

        // A missing or empty id shows an error toast and closes the screen without sending any
        // request.
        userId = getIntent().getStringExtra("dst_user_id");
        initViews();
        if (!TextUtils.isEmpty(userId)) {
            loadingView.showLoading();
            loadData();
        } else {
            ToastUtils.showToast(this, "参数错误");
            finish();
        }

    }

    /**
     * Most views live in a header layout inflated separately and added to the list, so they scroll
     * with the posts; the title text, back button, loading view and error back button come from
     * the activity layout instead.
     */
    private void initViews() {
        topView = findViewById(R.id.top_view);
        View errorView = findViewById(R.id.error_back);
        errorView.setOnClickListener(this);

        pullListView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        pullListView.setRefreshLister(this);

        View infoHeaderLayout = LayoutInflater.from(this).inflate(R.layout.activity_person_detail_header, null);
        infoHeader = (RelativeLayout) infoHeaderLayout.findViewById(R.id.person_detail_info_header);
        //适配4.4以上的透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //顶部导航栏
            findViewById(R.id.top_view).setPadding(0, ToastUtils.getStatusBarHeight(this),0,0);
            // On KitKat and later both the top bar and the upper part of the header are padded by
            // the status bar height, and the header's fixed height grows by that same amount, so
            // the padding does not eat into the 320-based content area.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ToastUtils.dp2px(this, 320) + ToastUtils.getStatusBarHeight(this));
            //infoHeader中的上半部分
            infoHeaderLayout.findViewById(R.id.person_detail_top).setPadding(0, ToastUtils.getStatusBarHeight(this),0,0);
            infoHeader.setLayoutParams(params);
        }
        topicListView = (HorizontalListView)infoHeaderLayout.findViewById(R.id.person_join_topic_horizontal_list);

        //设置ListView-header
        pullListView.getListView().addHeaderView(infoHeaderLayout);
        // Adding the header before setting the adapter matters on older ListView versions, which
        // reject addHeaderView once an adapter is set.
        diaryAdapter = new DiaryListAdapter();
        pullListView.setAdapter(diaryAdapter);

        shareButton = (ImageView)infoHeaderLayout.findViewById(R.id.top_view_share);
        shareButton.setOnClickListener(this);
        avatarImage = (NetImageView)infoHeaderLayout.findViewById(R.id.person_image);
        praiseNumText = (TextView)infoHeaderLayout.findViewById(R.id.person_diary_praise_num);

        infoHeaderLayout.findViewById(R.id.person_detail_user_post).setOnClickListener(this);
        postNumText = (TextView)infoHeaderLayout.findViewById(R.id.person_detail_user_post_num);
        postNumText.setOnClickListener(this);

        backImage = (ImageView)infoHeaderLayout.findViewById(R.id.person_detail_user_back_image);
        badgeImage = (SimpleDraweeView)infoHeaderLayout.findViewById(R.id.person_detail_user_badge);
        badgeDetailImage = (ImageView)infoHeaderLayout.findViewById(R.id.person_detail_user_badge_detail);

        infoHeaderLayout.findViewById(R.id.person_detail_user_follow).setOnClickListener(this);
        followNumText = (TextView)infoHeaderLayout.findViewById(R.id.person_detail_user_follow_num);
        followNumText.setOnClickListener(this);

        infoHeaderLayout.findViewById(R.id.person_detail_user_fans).setOnClickListener(this);
        fansNumText = (TextView)infoHeaderLayout.findViewById(R.id.person_detail_user_fans_num);
        fansNumText.setOnClickListener(this);

        infoHeaderLayout.findViewById(R.id.person_detail_topic_more).setOnClickListener(this);

        introText = (TextView)infoHeaderLayout.findViewById(R.id.person_intro);

        followButton = (TextView)infoHeaderLayout.findViewById(R.id.person_follow_btn);
        followButton.setOnClickListener(this);


        topicTitleText = (TextView)infoHeaderLayout.findViewById(R.id.person_detail_topic_title);
        postListTitleText = (TextView)infoHeaderLayout.findViewById(R.id.person_join_post_list_title);

        infoHeaderLayout.findViewById(R.id.person_join_post_list_more).setOnClickListener(this);

        // The loading view gets this activity as its retry click listener; the retry case in
        // onClick answers it by showing loading and calling loadData again.
        loadingView = (LoadingView) findViewById(R.id.loading);
        loadingView.setRetryBtnClick(this);

        // 悬浮的标题栏
        titleText = (TextView) findViewById(R.id.top_view_text);
        View backButton = findViewById(R.id.top_view_back);
        backButton.setOnClickListener(this);

        // Diary items report a section index, which is used to look up the diary and open its
        // detail screen.
        diaryAdapter.setOnGoodsClickListener(new GoodsClickListener() {
            @Override
            public void onItemClick(int type, int section) {
                DIARY diary = diaryAdapter.getDiary(section);
                DiaryDetailActivity.start(PersonDetailActivity.this,diary.id);
            }
        });

        topicAdapter = new TopicAdapter();
        topicListView.setAdapter(topicAdapter);
        // The clicked position indexes straight into topics through the adapter; the null check
        // skips a null entry in the list.
        topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TopicInfo info = topicAdapter.getTopic(position);
                if (info != null) {
                    TopicDetailActivity.start(PersonDetailActivity.this, info.id);
                }
            }
        });
    }

    /**
     * Dispatches every click listener set in initViews by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.error_back: {
                finish();
            }
            break;

            case R.id.top_view_back: {
                finish();
            }
            break;

            case R.id.top_view_share:
                DialogUtils.showShareDialog(this, share);
                break;

            // The follow button has three roles: on the viewer's own profile it opens profile
            // settings, for a logged-out viewer it opens login, otherwise it sends a follow or
            // unfollow request depending on the current flag. Before the profile has loaded, user
            // is null and the tap does nothing.
            case R.id.person_follow_btn:
                if (user == null) {
                    break;
                }
                if (user.userId.equals(UserSession.getInstance().getUserId())) {
                    ProfileSettingActivity.start(PersonDetailActivity.this);
                } else {
                    if(!UserSession.isLogin()){
                        ActivityUtils.startLoginActivity(this);
                        break;
                    }
                    if (user.followed) {
                        unfollowUser(user.userId);
                    } else {
                        followUser(user.userId);
                    }
                }
                break;
            // Both the count label and its container open the same screen, so either tap target
            // works; the follow and fans cases below pair up the same way.
            case R.id.person_detail_user_post:
            case R.id.person_detail_user_post_num:
                DiaryListActivity.start(PersonDetailActivity.this,userId);
                break;
            case R.id.person_detail_user_follow:
            case R.id.person_detail_user_follow_num:
                FollowListActivity.start(PersonDetailActivity.this, userId);
                break;
            case R.id.person_detail_user_fans:
            case R.id.person_detail_user_fans_num:
                FansListActivity.start(PersonDetailActivity.this, userId);
                break;
            case R.id.person_detail_topic_more:
                TopicFavListActivity.start(PersonDetailActivity.this, userId);
                break;
            case R.id.person_join_post_list_more:
                DiaryListActivity.start(PersonDetailActivity.this, userId);
                break;
            case R.id.retry: {
                loadingView.showLoading();
                loadData();
            }
            break;
        }
    }

    /**
     * Adapter for the horizontal topic strip; it holds no data of its own and reads the activity's
     * topics field each time.
     */
    final class TopicAdapter extends BaseAdapter {

        private TopicAdapter() {
        }

        @Override
        public Object getItem(int position) {
            return getTopic(position);
        }

        @Override
        public int getCount() {
            return topics.size();
        }

        public TopicInfo getTopic(int position) {
            return topics.get(position);
        }

        /**
         * Every row returns id 0, so the id given to the item click listener carries nothing; that
         * listener uses the position instead.
         */
        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            TopicViewHolder holder;
            if (convertView == null) {
                holder = new TopicViewHolder();

                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.person_detail_topic_list_item, parent, false);

                holder.image = (SimpleDraweeView) convertView.findViewById(R.id.person_detail_topic_image);
                holder.nameText = (TextView) convertView.findViewById(R.id.person_topic_name);
                holder.joinNumText = (TextView) convertView.findViewById(R.id.person_topic_join_num);

                convertView.setTag(holder);
            } else {
                holder = (TopicViewHolder) convertView.getTag();
            }

            TopicInfo topic = topics.get(position);
            holder.image.setImageURI(Uri.parse(topic.cover.url));
            // The join count is formatted into the fav_topic_count string resource.
            holder.joinNumText.setText(getString(R.string.fav_topic_count, topic.joinNum));
            holder.nameText.setText(topic.name);

            return convertView;
        }

        /**
         * With a single row type, any recycled view can be reused for any position.
         */
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        final class TopicViewHolder {
            TextView nameText;
            SimpleDraweeView image;
            TextView joinNumText;
        }
    }

    /**
     * The button switches to the gray followed style and user.followed is set only after the
     * server confirms; on error nothing changes, so the next tap tries to follow again.
     */
    private void followUser(String targetId) {
        userService.follow(targetId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean... objects) {
                followButton.setBackgroundResource(R.drawable.btn_gray_circle);
                followButton.setText(getString(R.string.followed));
                user.followed = true;
            }

            @Override
            public void onError() {
            }
        });
    }

    /**
     * Mirror of followUser: on success the button goes back to the red follow style and the flag
     * is cleared; errors leave both untouched.
     */
    private void unfollowUser(String targetId) {
        userService.unfollow(targetId, new DataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean... objects) {
                followButton.setBackgroundResource(R.drawable.btn_red_circle);
                followButton.setText(getString(R.string.follow));
                user.followed = false;
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Fetches the whole profile in one request; used for the first load, pull-to-refresh, retry
     * and reload.
     */
    protected void loadData() {
        userService.getUserDetail(userId, new DataCallback() {
            @Override
            public void onSuccess(Object... objects) {
                loadingView.setVisibility(View.GONE);
                // The top bar is hidden once data arrives and shown again on error together with
                // the network error page.
                topView.setVisibility(View.GONE);
                pullListView.stopRefresh();

                // The response items come in a fixed order: user, topic list, diary list, cursor,
                // share data. All five fields are overwritten, so a refresh drops any pages added
                // by load-more.
                user = (USER) objects[0];
                topics = (ArrayList<TopicInfo>) objects[1];
                diaries = (ArrayList<DIARY>) objects[2];
                nextCursor = (String) objects[3];
                share = (SHARE) objects[4];
                // For example, a cursor of null or "0" disables pulling up for more, while any
                // other value, such as "abc", enables it.
                if (nextCursor == null || nextCursor.equals("0")) {
                    pullListView.setPullLoadEnable(false);
                } else {
                    pullListView.setPullLoadEnable(true);
                }
                bindData();
            }

            @Override
            public void onError() {
                // The list is hidden so that the loading view's network error state is what the
                // user sees.
                pullListView.setVisibility(View.GONE);
                loadingView.showNetworkError();
                topView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Requests the next page of 12 posts after nextCursor and appends it. Its response is laid out
     * differently from loadData's, with the new cursor at index 0 and the posts at index 2.
     */
    private void loadPosts() {
        userService.getUserPosts(userId, 12, nextCursor, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... objects) {
                loadingView.setVisibility(View.GONE);
                pullListView.stopRefresh();

                pullListView.stopLoadMore();
                ArrayList<DIARY> diaries = (ArrayList<DIARY>) objects[2];
                // A null or empty page adds nothing, but the cursor and load-more state are still
                // updated below.
                if (diaries != null && diaries.size() > 0) {
                    diaryAdapter.addDiaries(diaries);
                }
                nextCursor = (String) objects[0];
                if (nextCursor == null || nextCursor.equals("0")) {
                    pullListView.setPullLoadEnable(false);
                } else {
                    pullListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onError() {
                pullListView.setVisibility(View.GONE);
                loadingView.showNetworkError();
            }
        });
    }

    /**
     * Copies the loaded fields into the views; it runs from loadData's success callback after
     * user, topics and diaries have been set.
     */
    private void bindData() {
        if (user != null) {
            // The viewer's own profile gets "my" titles and an edit-profile button; anyone else's
            // shows their nickname and a follow button whose style matches the followed flag.
            if (user.userId.equals(UserSession.getInstance().getUserId())) {
                postListTitleText.setText("我的公主说 (" + user.postCount + ")");
                titleText.setText("我的公主说");

                followButton.setText("编辑个人资料");
                followButton.setBackgroundResource(R.drawable.btn_red_circle);
            } else {
                postListTitleText.setText("TA的公主说 (" + user.postCount + ")");
                titleText.setText(user.nickName);

                if (user.followed) {
                    followButton.setBackgroundResource(R.drawable.btn_gray_circle);
                    followButton.setText(getString(R.string.followed));
                } else {
                    followButton.setBackgroundResource(R.drawable.btn_red_circle);
                    followButton.setText(getString(R.string.follow));
                }
            }

            // The avatar goes straight into the round image, and the same URL is loaded again into
            // the background view, where the result is swapped for a blurred copy; a null bitmap
            // falls back to a blurred default picture.
            if (!TextUtils.isEmpty(user.avatarUrl)) {
                avatarImage.setImageURI(Uri.parse(user.avatarUrl));
                ImageLoader.getInstance().displayImage(user.avatarUrl, backImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage != null) {
                            backImage.setImageBitmap(GaussianBlur.blur(loadedImage));
                        } else {
                            Bitmap image = BitmapFactory.decodeResource(PersonDetailActivity.this.getResources(), R.drawable.person_detail_default);
                            backImage.setImageBitmap(GaussianBlur.blur(image));
                        }
                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });

            } else {
                // With no avatar URL the default picture is shown without blur.
                backImage.setImageResource(R.drawable.person_detail_default);
            }
            if (!TextUtils.isEmpty(user.badgeUrl)) {
                badgeImage.setVisibility(View.VISIBLE);
                badgeImage.setImageURI(Uri.parse(user.badgeUrl));
            } else {
                badgeImage.setVisibility(View.GONE);
            }
            // The badge detail image is shown only when a URL is given, and its listener hides it
            // again if loading fails.
            if (!TextUtils.isEmpty(user.badgeDetailUrl)) {
                badgeDetailImage.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(user.badgeDetailUrl, badgeDetailImage, new ImageLoadingListener() {
                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }

                    // When the badge detail image fails to load, that view is hidden.
                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }
                });
            } else {
                badgeDetailImage.setVisibility(View.GONE);
            }

            praiseNumText.setText(String.valueOf(user.praiseCount));
            postNumText.setText(String.valueOf(user.postCount));
            followNumText.setText(String.valueOf(user.followCount));
            fansNumText.setText(String.valueOf(user.fansCount));
            introText.setText(user.intro);
            // An empty intro hides the text view instead of leaving a blank gap.
            introText.setVisibility(TextUtils.isEmpty(user.intro) ? View.GONE : View.VISIBLE);

            topicTitleText.setText(getString(R.string.topic_list_title, user.topicCount));
        }

        // The list is made visible here because the error paths hide it.
        pullListView.setVisibility(View.VISIBLE);
        // The adapter receives the list from the latest full load, in place of what it held.
        diaryAdapter.setDiaries(diaries);

        // An empty topic list hides the strip; otherwise the adapter is told to redraw from the
        // new topics field.
        if (topics.isEmpty()) {
            topicListView.setVisibility(View.GONE);
        } else {
            topicListView.setVisibility(View.VISIBLE);
            topicAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Pull-to-refresh reloads the whole profile, not just the posts, which also takes a fresh
     * cursor from the new response.
     */
    @Override
    public void onRefresh() {
        loadData();
    }



    /**
     * Same request and handling as loadPosts: fetches 12 posts after nextCursor, appends any it
     * gets, and updates the cursor and load-more state. A failure hides the list and shows the
     * network error page.
     */
    @Override
    public void onLoadMore() {
        userService.getUserPosts(userId, 12, nextCursor, new DataCallback<Object>() {
            @Override
            public void onSuccess(Object... objects) {
                loadingView.setVisibility(View.GONE);
                pullListView.stopRefresh();

                pullListView.stopLoadMore();
                ArrayList<DIARY> diaries = (ArrayList<DIARY>) objects[2];
                if (diaries != null && diaries.size() > 0) {
                    diaryAdapter.addDiaries(diaries);
                }
                nextCursor = (String) objects[0];
                if (nextCursor == null || nextCursor.equals("0")) {
                    pullListView.setPullLoadEnable(false);
                } else {
                    pullListView.setPullLoadEnable(true);
                }
            }

            @Override
            public void onError() {
                pullListView.setVisibility(View.GONE);
                loadingView.showNetworkError();
            }
        });
    }

    /**
     * After the base class's reload, shows the top bar and the loading state and starts a full
     * load again.
     */
    @Override
    protected final void reload() {
        super.reload();
        topView.setVisibility(View.VISIBLE);
        loadingView.showLoading();
        loadData();
    }

}
