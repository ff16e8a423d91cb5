/*
 * Shows one diary entry in a header view (author, images, text, goods, praise users, comments,
 * topic) above a pull-to-refresh list of more diaries that pages by a server cursor. onCreate
 * reads the diary id, wires the header and list, subscribes to the event bus and calls loadDiary.
 * Its success callback fills the shared fields diary, diaryList and cursor, then bindDiary pushes
 * them into the views. Pull-up runs loadComments to append the next page and advance cursor, while
 * pull-down repeats loadDiary. Follow, praise and comment requests change the diary object and
 * views only in their success callbacks, and their failure callbacks do nothing.
 */
package com.zalmetra.mobileshop.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.shared.bus.event.BusEvent;
import com.external.widget.MixtureTextView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.adapter.listener.GoodsClickListener;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiaryAdapter;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.presenter.UserService;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;
import com.zalmetra.mobileshop.protocol.entity.USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ExpressionLoader;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.util.UrlRouter;
import com.zalmetra.mobileshop.view.DiaryCommentView;
import com.zalmetra.mobileshop.view.DiaryImageListView;
import com.zalmetra.mobileshop.view.DiaryListGoodsView;
import com.zalmetra.mobileshop.view.HorizontalBrandListView;
import com.zalmetra.mobileshop.view.HorizontalGoodsListView;
import com.zalmetra.mobileshop.view.HorizontalUserListView;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.NetImageView;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

import java.util.ArrayList;

/**
 * Acts as its own click listener for the header and top bar, and as the refresh listener of the
 * list, so both onClick and onRefresh/onLoadMore live here.
 */
public class DiaryDetailActivity extends BaseActivity implements View.OnClickListener, PullRefreshListener {
    /**
     * Holds the list delivered by the latest loadDiary; bindDiary hands it to the adapter, while
     * loadComments appends pages to the adapter instead.
     */
    private ArrayList<DIARY> diaryList = new ArrayList<>();
    WDPullRefreshListView refreshListView;
    DiaryAdapter adapter;
    /**
     * Paging token returned by the server; null or "0" means there are no more pages, and
     * load-more is then switched off.
     */
    public String cursor;
    private String diaryId;
    /**
     * Null until the first successful loadDiary, then replaced on every reload; praise, follow and
     * comment callbacks mutate this same object.
     */
    DIARY diary;
    private DiaryCommentRequester diaryApi;
    View praiseTopLine;
    ImageView praiseIcon;
    TextView praiseCount;
    TextView commentCount;
    TextView followButton;
    HorizontalUserListView praiseUserList;
    DiaryCommentView commentView;
    private TextView titleText;
    private ImageView topShare, editButton;
    private UserService followHelper;
    private EditText commentEdit;
    private TextView topicTitle;
    private NetImageView topicImage;
    private View topicFrom;
    private SimpleDraweeView avatar, avatarLevelImage;
    private TextView authorName, timeText;
    private DiaryImageListView imageList;
    private MixtureTextView descText;
    private SimpleDraweeView emotionImage;
    private DiaryListGoodsView goodsContainer;
    private HorizontalGoodsListView relGoodsList;
    private View relGoodsContainer;
    LoadingView loadingView;

    /**
     * Stores the id under "diary_id", the key onCreate reads back; a String is Serializable, so
     * the cast after getSerializableExtra holds.
     */
    public static void start(Context context, String diaryId) {
        Intent intent = new Intent(context, DiaryDetailActivity.class);
        intent.putExtra("diary_id", diaryId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diary_detail);
        // The header is inflated without a parent and its views are looked up on it directly,
        // because it is not in the window until it is added to the list.
        View convertView = View.inflate(this, R.layout.activity_diary_detail_header, null);
        initEvaluationView(convertView);

        titleText = (TextView) findViewById(R.id.top_view_text);
        titleText.setText(getString(R.string.community_diary_title_default));
        ((ImageView) findViewById(R.id.top_view_back)).setOnClickListener(this);
        topShare = (ImageView) findViewById(R.id.top_view_share);
        topShare.setOnClickListener(this);
        editButton = (ImageView) findViewById(R.id.top_view_edit);
        editButton.setOnClickListener(this);
        loadingView = (LoadingView) findViewById(R.id.loading);
        // Retry reuses the diaryId field, which onCreate has already set by the time the button
        // can be pressed.
        loadingView.setRetryBtnClick(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                loadingView.showLoading();
                loadDiary(diaryId);
            }
        });
        loadingView.showLoading();
        refreshListView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        refreshListView.setRefreshLister(this);
        adapter = new DiaryAdapter(this);
        adapter.setActionListener(this.actionListener);
        // The header is added before setAdapter, because older Android ListView versions reject
        // addHeaderView once an adapter is set.
        refreshListView.getListView().addHeaderView(convertView);
        refreshListView.setAdapter(adapter);
        followHelper = new UserService(this);
        // A missing or empty id ends the screen, skipping the requester, the bus registration and
        // the first load.
        diaryId = (String) getIntent().getSerializableExtra("diary_id");
        if (TextUtils.isEmpty(diaryId)) {
            finish();
        } else {
            findViewById(R.id.send).setOnClickListener(this);
            commentEdit = (EditText) findViewById(R.id.edit_comment);
            diaryApi = new DiaryCommentRequester(this);
            // Registration happens only when an id is present; onDestroy unregisters.
            EventBus.getDefault().register(this);
            loadDiary(diaryId);
        }

    }

    @Subscribe
    public void onEvent(BusEvent event) {
        // type 8: a diary was changed, reload if it is the one shown here
        if (event.getType() == 8) {
            String id = event.getData();
            // equals is called on diaryId, which is non-empty on this path, so a null id in the
            // event simply fails to match.
            if (diaryId.equals(id)) {
                loadDiary(diaryId);
            }
        }
    }

    /**
     * Assigns every header field and click listener; it must run before bindDiary, which writes
     * into these views.
     */
    private void initEvaluationView(View convertView) {
        followButton = (TextView) convertView.findViewById(R.id.diary_detail_item_follow);
        followButton.setOnClickListener(this);
        avatar = (SimpleDraweeView) convertView.findViewById(R.id.diary_detail_avatar);
        avatar.setOnClickListener(this);
        avatarLevelImage = (SimpleDraweeView) convertView.findViewById(R.id.diary_detail_avatar_level_image);
        authorName = (TextView) convertView.findViewById(R.id.diary_detail_author_name);
        authorName.setOnClickListener(this);
        timeText = (TextView) convertView.findViewById(R.id.diary_detail_time);
        imageList = (DiaryImageListView) convertView.findViewById(R.id.diary_detail_image);

        descText = (MixtureTextView) convertView.findViewById(R.id.diary_detail_desc);
        // The size passed here is the pixel value converted from 15 dp, not the raw 15.
        descText.setTextSize(ToastUtils.dpToPx(this, 15));
        descText.setTextColor(ContextCompat.getColor(this, R.color.TextColorGrayDark));
        emotionImage = (SimpleDraweeView) convertView.findViewById(R.id.diary_detail_emotion);
        goodsContainer = (DiaryListGoodsView) convertView.findViewById(R.id.diary_detail_goods_container);
        goodsContainer.setOnClickListener(this);
        praiseIcon = (ImageView) convertView.findViewById(R.id.diary_detail_praise_icon);
        praiseIcon.setOnClickListener(this);
        praiseCount = (TextView) convertView.findViewById(R.id.diary_detail_praise_tv);
        convertView.findViewById(R.id.diary_detail_comment_icon).setOnClickListener(this);
        commentCount = (TextView) convertView.findViewById(R.id.diary_detail_comment_tv);
        commentCount.setOnClickListener(this);
        praiseTopLine = convertView.findViewById(R.id.praise_user_top_line);
        praiseUserList = (HorizontalUserListView) convertView.findViewById(R.id.diary_detail_praise_user);
        praiseUserList.setOnItemClickListener(new HorizontalBrandListView.OnBrandClickListener() {
            @Override
            public final void onItemClick(int index) {
                // The tapped index is resolved back to the user held by the list, and that user's
                // page is opened.
                USER user = praiseUserList.getUser(index);
                PersonDetailActivity.start(DiaryDetailActivity.this, user.userId);
            }
        });
        commentView = (DiaryCommentView) convertView.findViewById(R.id.diary_detail_comment_view);
        commentView.setOnClickListener(this);
        relGoodsList = (HorizontalGoodsListView) convertView.findViewById(R.id.diary_detail_rel_goods_list);
        relGoodsContainer = convertView.findViewById(R.id.diary_detail_rel_goods_container);
        topicTitle = (TextView) convertView.findViewById(R.id.diary_detail_topic_title);
        topicTitle.setOnClickListener(this);
        topicImage = (NetImageView) convertView.findViewById(R.id.diary_detail_topic_image);
        topicFrom = convertView.findViewById(R.id.diary_detail_topic_from);
        topicFrom.setOnClickListener(this);
    }

    /**
     * Copies one diary into the header views, hiding optional parts when their data is empty; it
     * expects author, goodsList and relatedGoods to be non-null.
     */
    private void bindDiary(DIARY diary) {
        avatar.setImageURI(Uri.parse(diary.author.avatar));
        authorName.setText(diary.author.name);
        if (!TextUtils.isEmpty(diary.author.levelImage)) {
            avatarLevelImage.setVisibility(View.VISIBLE);
            avatarLevelImage.setImageURI(Uri.parse(diary.author.levelImage));
        } else {
            avatarLevelImage.setVisibility(View.GONE);
        }
        // The follow button is hidden for the user's own diary, but its style below is still set
        // from the followed flag.
        if (USER_INFO.isSelf(diary.author)) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
        if (diary.author.followed) {
            followButton.setBackgroundResource(R.drawable.btn_round_gray);
            followButton.setText(getString(R.string.followed));
        } else {
            followButton.setBackgroundResource(R.drawable.btn_red_round);
            followButton.setText(getString(R.string.follow));
        }
        imageList.setData(diary.images);
        if (TextUtils.isEmpty(diary.emotion)) {
            emotionImage.setVisibility(View.GONE);
        } else {
            emotionImage.setVisibility(View.VISIBLE);
            ExpressionLoader.load(this, emotionImage, diary.emotion);
        }
        descText.setText(diary.content);
        timeText.setText(diary.time);
        // The description is hidden when the content is empty, even though its text was set just
        // above.
        descText.setVisibility(TextUtils.isEmpty(diary.content) ? View.GONE : View.VISIBLE);
        if (diary.goodsList.size() > 0) {
            goodsContainer.setVisibility(View.VISIBLE);
            goodsContainer.setGoodsList(diary.goodsList);
        } else {
            goodsContainer.setVisibility(View.GONE);
        }

        if (diary.praised) {
            praiseIcon.setImageResource(R.drawable.ic_praise_on);
        } else {
            praiseIcon.setImageResource(R.drawable.ic_praise_off);
        }
        praiseCount.setText(String.valueOf(diary.praiseCount));
        commentCount.setText(String.valueOf(diary.commentCount));
        praiseUserList.setData(diary.praiseUsers);
        // The divider line follows the count after setData, so it disappears when nobody has
        // praised the diary.
        if (praiseUserList.getCount() > 0) {
            praiseTopLine.setVisibility(View.VISIBLE);
        } else {
            praiseTopLine.setVisibility(View.GONE);
        }
        commentView.setData(diary);
        if (diary.relatedGoods.size() > 0) {
            relGoodsList.setData(diary.relatedGoods);
            relGoodsContainer.setVisibility(View.VISIBLE);
        } else
            relGoodsContainer.setVisibility(View.GONE);


        // An empty topic id or "0" means the diary has no topic, so the whole topic row is hidden.
        if (TextUtils.isEmpty(diary.topicId) || diary.topicId.equals("0")) {
            topicFrom.setVisibility(View.GONE);
        } else {
            topicFrom.setVisibility(View.VISIBLE);
            topicTitle.setText(diary.topicTitle);
            if (!TextUtils.isEmpty(diary.topicImage))
                topicImage.setImageURI(Uri.parse(diary.topicImage));

        }

        // Gives the adapter the list that arrived with this load.
        adapter.setData(diaryList);
    }

    private void loadDiary(String diaryId) {
        // The callback expects args in a fixed order: [0] the DIARY, [1] the list of more diaries,
        // [2] the next cursor; the casts below depend on it.
        diaryApi.loadDiaryDetail(diaryId, new DataCallback<Object>() {
            @Override
            public final void onSuccess(Object... args) {
                loadingView.setVisibility(View.GONE);
                refreshListView.setVisibility(View.VISIBLE);
                refreshListView.stopRefresh();
                diary = (DIARY) args[0];
                if (diary.share != null) {
                    topShare.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE rather than GONE keeps the share button's space, so the other
                    // top-bar items do not shift.
                    topShare.setVisibility(View.INVISIBLE);
                }
                if (diary.editable) {
                    editButton.setVisibility(View.VISIBLE);
                } else {
                    editButton.setVisibility(View.GONE);
                }
                String name = diary.author.name;
                if (TextUtils.isEmpty(name)) {
                    name = getString(R.string.community_author_name_empty);
                }
                // The author's name is inserted into the formatted title, with a placeholder
                // string when the name is empty.
                titleText.setText(getString(R.string.community_diary_title, name));
                diaryList = (ArrayList<DIARY>) args[1];
                cursor = (String) args[2];
                // The first page's cursor decides whether pull-up paging is allowed at all.
                if (cursor == null || cursor.equals("0")) {
                    refreshListView.setPullLoadEnable(false);
                } else {
                    refreshListView.setPullLoadEnable(true);
                }
                // Binding runs last, after diary, diaryList and cursor are all set from this
                // response.
                bindDiary(diary);
            }

            @Override
            public final void onFailure() {
                loadingView.showNetworkError();
            }
        });
    }

    private void loadComments(String diaryId) {
        // Requests the page after the current cursor; here args[0] is the list and args[1] the
        // next cursor.
        diaryApi.loadDiaryList(diaryId, this.cursor, new DataCallback<Object>() {
            @Override
            public final void onSuccess(Object... args) {
                loadingView.setVisibility(View.GONE);
                refreshListView.stopRefresh();
                refreshListView.stopLoadMore();
                ArrayList<DIARY> list = (ArrayList<DIARY>) args[0];
                // A null or empty page appends nothing, yet the cursor below is still updated, so
                // paging can stop cleanly.
                if (list != null && list.size() > 0) {
                    adapter.addData(list);
                }
                cursor = (String)args[1];
                if (cursor == null || cursor.equals("0")) {
                    refreshListView.setPullLoadEnable(false);
                } else {
                    refreshListView.setPullLoadEnable(true);
                }
            }

            @Override
            public final void onFailure() {
                // On failure the list is hidden so the loading view's error and retry are visible.
                refreshListView.setVisibility(View.GONE);
                loadingView.showNetworkError();
            }
        });
    }

    private void openPublishEditor() {
        Intent intent = new Intent();
        intent.setClass(this, DiaryPublishActivity.class);
        // Passes the loaded diary under "diary" with isEdit true, so the publish screen opens in
        // edit mode.
        intent.putExtra("diary", diary);
        intent.putExtra("isEdit", true);
        this.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.diary_detail_goods_container:
                if (diary != null) {
                    // Opens the first goods item; bindDiary shows this container only when
                    // goodsList is non-empty.
                    GoodsDetailActivity.launch(this, diary.goodsList.get(0).goodsId);
                }

                break;
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_view_share:
                DialogUtils.showShareDialog(this, diary.share);
                break;
            case R.id.top_view_edit:
                openPublishEditor();
                break;
            case R.id.diary_detail_item_follow:
                // The choice uses the cached followed flag, which flips only when the request
                // succeeds.
                if (diary.author.followed) {
                    unfollowAuthor(diary);
                } else {
                    followAuthor(diary);
                }
                break;
            case R.id.send:
                String content = commentEdit.getText().toString();
                // Empty input only shows a toast; non-empty input is cleared even when no diary is
                // loaded yet, and then nothing is sent.
                if (!TextUtils.isEmpty(content)) {
                    if (diary != null) {
                        submitComment(content);
                    }
                    commentEdit.setText("");
                } else {
                    ToastUtils.showToast(this, R.string.community_comment_empty_tips, 0);
                }
                break;
            case R.id.diary_detail_topic_from:
                TopicDetailActivity.start(this, diary.topicId);
                break;
            case R.id.diary_detail_avatar:
            case R.id.diary_detail_author_name:
                PersonDetailActivity.start(this, diary.author.userId);
                break;
            case R.id.diary_detail_praise_icon:
                // Asks for the opposite of the current praised state; the state itself changes
                // only in the success callback.
                togglePraise(!diary.praised);
                break;
            case R.id.diary_detail_comment_icon:
            case R.id.diary_detail_comment_tv:
            case R.id.diary_detail_comment_view:
                Intent intent = new Intent(this, DiaryCommentActivity.class);
                // Uses the same "diary_id" extra key that this screen reads.
                intent.putExtra("diary_id", diary.id);
                startActivity(intent);

                break;
        }
    }

    /**
     * On success, restyles the button as "follow" and clears the cached flag, so the next tap
     * calls followAuthor; a failure leaves both unchanged.
     */
    private void unfollowAuthor(DIARY diary) {
        followHelper.unfollow(diary.author.userId, new DataCallback<Boolean>() {
            @Override
            public final void onSuccess(Boolean[] result) {
                applyUnfollow();
            }

            private void applyUnfollow() {
                followButton.setBackgroundResource(R.drawable.btn_red_round);
                followButton.setText(getString(R.string.follow));
                diary.author.followed = false;
            }

            @Override
            public final void onFailure() {
            }
        });
    }

    /**
     * Mirror of unfollowAuthor: on success, the gray "followed" style is applied and the flag is
     * set to true.
     */
    private void followAuthor(DIARY diary) {
        followHelper.follow(diary.author.userId, new DataCallback<Boolean>() {
            @Override
            public final void onSuccess(Boolean[] result) {
                applyFollow();
            }

            private void applyFollow() {
                followButton.setBackgroundResource(R.drawable.btn_round_gray);
                followButton.setText(getString(R.string.followed));
                diary.author.followed = true;
            }

            @Override
            public final void onFailure() {
            }
        });
    }


    /**
     * Sends the text for the loaded diary; on success the first returned comment is appended to
     * the comment view and the count goes up by one, e.g. 4 becomes 5.
     */
    private void submitComment(String content) {
        if (diary != null) {
            diaryApi.addComment(diary.id, null, content, new DataCallback<DIARY_COMMENT>() {
                @Override
                public final void onSuccess(DIARY_COMMENT[] result) {
                    DIARY_COMMENT comment = result[0];

                    handleComment(comment);
                }

                private void handleComment(DIARY_COMMENT... result) {
                    commentView.addComment(result[0]);
                    diary.commentCount += 1;
                    commentCount.setText(String.valueOf(diary.commentCount));
                }

                @Override
                public final void onFailure() {

                }
            });
        }
    }

    /**
     * Praise or unpraise for the header diary; the callback captures like, so updatePraiseState
     * applies the direction that was requested.
     */
    private void togglePraise(final boolean like) {
        if (diary != null) {
            DataCallback<Boolean> callback = new DataCallback<Boolean>() {
                @Override
                public final void onSuccess(Boolean[] result) {
                    applyPraise();
                }

                private void applyPraise() {
                    updatePraiseState(like);
                }

                @Override
                public final void onFailure() {

                }
            };
            if (like) {
                diaryApi.praise(diary.id, callback);
            } else {
                diaryApi.cancelPraise(diary.id, callback);
            }
        }
    }

    /**
     * Same request as togglePraise, but for a diary row in the list: it updates that row's object
     * and redraws the adapter rather than the header.
     */
    private void togglePraiseOf(DIARY diary, final boolean like) {
        if (diary != null) {
            DataCallback<Boolean> callback = new DataCallback<Boolean>() {
                @Override
                public final void onSuccess(Boolean[] result) {
                    applyPraiseChange();
                }

                private void applyPraiseChange() {
                    if (like) {
                        diary.praised = true;
                        diary.praiseCount += 1;
                    } else {
                        diary.praised = false;
                        diary.praiseCount -= 1;
                        // Clamps at zero: unpraising a row that shows 0 gives -1, which is reset
                        // to 0.
                        if (diary.praiseCount <= 0) {
                            diary.praiseCount = 0;
                        }
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                public final void onFailure() {

                }
            };
            if (like) {
                diaryApi.praise(diary.id, callback);
            } else {
                diaryApi.cancelPraise(diary.id, callback);
            }
        }
    }

    /**
     * Applies a confirmed praise change to the header diary: flag, count (never below zero), icon,
     * and the current user's presence in the praise user list.
     */
    private void updatePraiseState(boolean like) {
        if (like) {
            diary.praised = true;
            diary.praiseCount += 1;
        } else {
            diary.praised = false;
            diary.praiseCount -= 1;
            if (diary.praiseCount <= 0) {
                diary.praiseCount = 0;
            }
        }
        if (like) {
            praiseIcon.setImageResource(R.drawable.ic_praise_on);
            praiseUserList.addUser(USER_INFO.getCurrentUser());
        } else {
            praiseIcon.setImageResource(R.drawable.ic_praise_off);
            praiseUserList.removeUser(USER_INFO.getCurrentUser());
        }
        praiseCount.setText(String.valueOf(diary.praiseCount));
        // Visibility follows the list count, e.g. one praise from the current user, then unpraise
        // gives count 0, so both list and line are hidden.
        if (praiseUserList.getCount() > 0) {
            praiseUserList.setVisibility(View.VISIBLE);
            praiseTopLine.setVisibility(View.VISIBLE);
        } else {
            praiseUserList.setVisibility(View.GONE);
            praiseTopLine.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onLoadMore() {
        // Pull-up fetches the next page from the stored cursor.
        loadComments(diaryId);
    }

    @Override
    public final void onRefresh() {
        // Pull-down reloads the whole diary, which resets the list and the cursor from the new
        // response.
        loadDiary(diaryId);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the finished screen stops receiving bus
        // events.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Handles taps inside adapter rows; item identifies which part of the row was tapped and row
     * which diary it belongs to.
     */
    private GoodsClickListener actionListener = new GoodsClickListener() {
        @Override
        public final void onItemClick(int item, int row) {
            // The row index is resolved through the adapter, so each case acts on that row's own
            // DIARY, not the header diary.
            DIARY diary = adapter.getDiary(row);
            switch (item) {
                // open the diary's link
                case 1:
                    UrlRouter.open(DiaryDetailActivity.this, diary.actionUrl, false);
                    break;
                // open the author's page
                case 2:
                    PersonDetailActivity.start(DiaryDetailActivity.this, diary.author.userId);
                    break;
                // toggle praise on the list item
                case 3:
                    // Requests the opposite of the row's current state; togglePraiseOf changes it
                    // only on success.
                    boolean like = !diary.praised;
                    togglePraiseOf(diary, like);
                    break;
                default:
                    break;
            }
        }
    };
}
