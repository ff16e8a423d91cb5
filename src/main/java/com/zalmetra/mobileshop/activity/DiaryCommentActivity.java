/*
 * Shows a diary's comments in a pull-to-refresh list, and lets the user post a comment, reply to
 * another user's comment, or delete their own comment with a long press. Every read goes through
 * loadComments, which asks DiaryCommentRequester for a page after a given last comment id and then
 * either replaces or extends the adapter's list. Tapping a comment sets replyUser, which
 * sendComment passes as the reply target and then clears. Each successful post and each delete
 * reloads the first page.
 */
package com.zalmetra.mobileshop.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zalmetra.framework.util.KeyboardUtils;
import com.zalmetra.framework.activity.BaseActivity;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.framework.view.pullrefresh.PullRefreshListener;
import com.zalmetra.framework.view.pullrefresh.WDPullRefreshListView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.adapter.DiaryCommentAdapter;
import com.zalmetra.mobileshop.presenter.DiaryCommentRequester;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;
import com.zalmetra.mobileshop.protocol.entity.USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;
import com.zalmetra.mobileshop.util.DialogUtils;
import com.zalmetra.mobileshop.util.ToastUtils;
import com.zalmetra.mobileshop.view.LoadingView;
import com.zalmetra.mobileshop.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 日记评论页面
 */
public class DiaryCommentActivity extends BaseActivity implements PullRefreshListener{
    // View
    private TopView topView;
    private LoadingView loadingView;
    private TextView sendButton;

    // Data
    DiaryCommentAdapter commentAdapter;
    String diaryId;
    /**
     * Author of the comment being replied to, or null for a comment on the diary itself; item taps
     * set it and a successful send clears it.
     */
    USER replyUser;
    DiaryCommentRequester diaryCommentRequester;

    // View
    WDPullRefreshListView listView;
    EditText commentEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        diaryCommentRequester = new DiaryCommentRequester(this);
        setContentView(R.layout.activity_diary_comment);
        initViews();

        listView.setRefreshLister(this);
        // Load-more starts disabled, and loadComments turns it on only when a first page comes
        // back full.
        listView.setPullLoadEnable(false);
        // 初始不显示
        listView.setVisibility(View.GONE);

        commentAdapter = new DiaryCommentAdapter(this);
        listView.setAdapter(commentAdapter);
        // List positions include header views, so the header count is subtracted before indexing
        // the adapter; with one header, position 3 maps to comment 2.
        listView.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击评论，弹出键盘，可以开始回复
                final DIARY_COMMENT diaryComment = commentAdapter.getComment(position - listView.getListView().getHeaderViewsCount());
                // Tapping another user's comment makes that user the reply target. Tapping your
                // own comment resets the hint and clears replyUser.
                if (!USER_INFO.isCurrentUser(diaryComment.user)) {
                    replyUser = diaryComment.user;
                    commentEdit.setHint(getString(R.string.community_comment_reply_hint, replyUser.nickName));
                    commentEdit.setText("");
                } else {
                    replyUser = null;
                    commentEdit.requestFocus();
                    commentEdit.setHint(R.string.community_comment_hint);
                    // 不回复自己的评论
                }
                // The keyboard opens in both cases, so the user can type a reply or a new comment
                // straight away.
                KeyboardUtils.showKeyboard(commentEdit);
            }
        });
        listView.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // 长按自己的评论，删除
                final DIARY_COMMENT diaryComment = commentAdapter.getComment(position - listView.getListView().getHeaderViewsCount());
                // A long press on another user's comment returns false, so the press is not
                // consumed; the user's own comments get a one-item delete dialog.
                if (!USER_INFO.isCurrentUser(diaryComment.user)) {
                    return false;
                }
                DialogUtils.showListDialog(DiaryCommentActivity.this, new String[]{getString(R.string.common_delete)}, new DialogUtils.ItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index == 0) {
                            deleteComment(diaryComment);
                        }
                    }
                });
                return true;
            }
        });
        // The diary id comes from the launching Intent's diary_id extra, and every load, post and
        // delete uses it.
        diaryId = getIntent().getStringExtra("diary_id");

        // The first page is requested while the loading view shows, and onResult hides that view.
        loadComments(false);
        loadingView.showLoading();
    }

    private void initViews() {
        loadingView = (LoadingView) findViewById(R.id.loading);
        topView = (TopView) findViewById(R.id.top_view);
        topView.setTitle("全部评论");
        listView = (WDPullRefreshListView) findViewById(R.id.wdListView);
        commentEdit = (EditText) findViewById(R.id.edit_comment);
        sendButton = (TextView) findViewById(R.id.send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendComment();
            }
        });
        listView.getListView().setEmptyView(findViewById(R.id.empty_view));
    }

    private void loadComments(final boolean loadMore) {
        String lastId = null;
        // For load-more, the id of the last loaded comment is the cursor; a refresh passes null so
        // the list starts from the top.
        if (loadMore) {
            lastId = commentAdapter.getComment(commentAdapter.getCount() - 1).commentId;
        }
        listView.setVisibility(View.VISIBLE);
        diaryCommentRequester.getComments(diaryId, lastId, new DataCallback<List<DIARY_COMMENT>>() {
            @Override
            public void onResult(List<DIARY_COMMENT>... result) {
                // A null page is treated as empty, so a refresh clears the adapter instead of
                // leaving stale rows.
                List<DIARY_COMMENT> items = result[0];
                if (items == null) {
                    items = new ArrayList<DIARY_COMMENT>();
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                loadingView.setVisibility(View.GONE);
                if (loadMore) {
                    // A page of 20 counts as full. During load-more, a shorter page means the end
                    // was reached; for example, 12 items disables further loading. On a refresh, a
                    // full page of 20 turns load-more back on.
                    if (items.size() < 20) {
                        listView.setPullLoadEnable(false);
                    }
                    commentAdapter.addComments(items);
                } else {
                    if (items.size() >= 20) {
                        listView.setPullLoadEnable(true);
                    }
                    commentAdapter.setComments(items);
                }
            }
            @Override
            public void onFinish() {
            }
        });
    }

    private void sendComment() {
        final String comment = commentEdit.getText().toString();
        if (TextUtils.isEmpty(comment)) {
            // 如果评论为空则提示
            ToastUtils.showToast(this, R.string.community_comment_empty_tips, Toast.LENGTH_SHORT);
            return;
        }

        // An empty user id marks a comment on the diary itself rather than a reply.
        String userId = "";
        if (replyUser != null) {
            userId = replyUser.userId;
        }
        diaryCommentRequester.addComment(diaryId, userId, comment, new DataCallback<DIARY_COMMENT>() {
            @Override
            public void onResult(DIARY_COMMENT... result) {
                // After a post succeeds, the text, hint and reply target are reset and the first
                // page is reloaded so the new comment appears.
                commentEdit.setText("");
                commentEdit.setHint(R.string.community_comment_hint);

                replyUser = null;
                loadComments(false);
            }

            @Override
            public void onFinish() {

            }
        });
    }

    private void deleteComment(final DIARY_COMMENT comment) {
        diaryCommentRequester.deleteComment(comment.commentId, new DataCallback<Boolean>() {
            @Override
            public void onResult(Boolean... result) {
                // The row is removed locally only when the server reports success, but the list is
                // reloaded in either case.
                if (result[0]) {
                    commentAdapter.removeComment(comment);
                }
                loadComments(false);
            }

            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    public void onRefresh() {
        // A refresh disables load-more until the reloaded first page shows whether more pages
        // exist.
        listView.setPullLoadEnable(false);
        loadComments(false);
    }

    @Override
    public void onLoadMore() {
        loadComments(true);
    }
}
