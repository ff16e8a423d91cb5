/*
 * Shows at most three comments of a diary as a vertical stack of inflated rows, each preceded by a
 * thin divider, with a footer row added when more comments exist. setData takes the diary's
 * comment list by reference and rebuilds from it. addComment pushes a new comment to the front of
 * that same list and rebuilds, so the newest comment is shown first. Every rebuild clears all
 * children before adding rows, so no stale row survives.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alimama.mobile.csdk.umupdate.models.Promoter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.activity.PersonDetailActivity;
import com.zalmetra.mobileshop.protocol.entity.DIARY;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;
import com.zalmetra.mobileshop.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class DiaryCommentView extends LinearLayout {
    private Promoter.a itemClickListener;
    private DIARY diary;
    private View.OnClickListener clickListener;
    /**
     * Starts as an empty list so addComment works before any setData call; after setData it is the
     * diary's own list object.
     */
    private List<DIARY_COMMENT> comments;

    public DiaryCommentView(Context context) {
        this(context, null);
    }

    public DiaryCommentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        comments = new ArrayList<>();
        // Item click listener that is built but never attached
        new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.getTag();
                if (itemClickListener != null) {
                    Promoter.a listener = itemClickListener;
                }
            }
        };
        // Vertical so dividers, rows and the footer stack top to bottom in list order.
        this.setOrientation(VERTICAL);
    }

    /**
     * A null or empty comment list leaves the view with no children; otherwise the rows are
     * rebuilt from the list.
     */
    public void setData(DIARY diary) {
        // Shares the diary's list rather than copying it, so comments added later through
        // addComment also appear in diary.comments.
        comments = diary.comments;
        if (comments != null && comments.size() > 0) {
            this.removeAllViews();
            rebuildViews();
        } else {
            this.removeAllViews();
        }
    }

    /**
     * Index 0 makes this the first row; when three or more comments were already shown, the old
     * third one drops out of view but stays in the list.
     */
    public final void addComment(DIARY_COMMENT diaryComment) {
        comments.add(0, diaryComment);
        rebuildViews();
    }

    private DIARY_COMMENT getComment(int index) {
        return comments.get(index);
    }

    public void setOnItemClickListener(Promoter.a l) {
        this.itemClickListener = l;
    }

    private void rebuildViews() {
        removeAllViews();
        // Caps the rows at three. For example, 5 comments give 3 rows and 3 dividers, then one
        // more divider and the footer, which is 8 children in all.
        int itemCount = comments.size() > 3 ? 3 : comments.size();
        for (int i = 0; i < itemCount; i++) {
            addDivider();
            View convertView = LayoutInflater.from(getContext()).inflate(R.layout.diary_comment_list_item, this, false);
            CommentHolder holder = new CommentHolder();
            DIARY_COMMENT item = comments.get(i);

            holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.diary_comment_avatar);
            holder.avatar.setImageURI(Uri.parse(item.user.avatar));
            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on the avatar opens the commenter's profile only when the user id is
                    // non-empty.
                    if (!TextUtils.isEmpty(item.user.id)) {
                        PersonDetailActivity.start(getContext(), item.user.id);
                    }
                }
            });

            holder.levelImage = (SimpleDraweeView) convertView.findViewById(R.id.diary_comment_avatar_level_image);
            // GONE rather than INVISIBLE, so a row without a level icon keeps no space for it.
            if (!TextUtils.isEmpty(item.user.levelIcon)) {
                holder.levelImage.setVisibility(VISIBLE);
                holder.levelImage.setImageURI(Uri.parse(item.user.levelIcon));
            } else {
                holder.levelImage.setVisibility(GONE);
            }

            holder.nameView = (TextView) convertView.findViewById(R.id.diary_comment_name);
            // With no reply target (a null reply user or an empty id) only the author's name is
            // shown; otherwise both names are formatted into a string resource and rendered as
            // HTML.
            if (item.replyUser == null || TextUtils.isEmpty(item.replyUser.id)) {
                holder.nameView.setText(item.user.name);
            } else {
                String name = getResources().getString(R.string.community_diary_comment_name_multi, item.user.name, item.replyUser.name);
                holder.nameView.setText(Html.fromHtml(name));
            }

            holder.timeView = (TextView) convertView.findViewById(R.id.diary_comment_time);
            holder.timeView.setText(item.time);

            holder.contentView = (TextView) convertView.findViewById(R.id.diary_comment_content);
            holder.contentView.setText(item.content);

            // The holder rides on the row as its tag, keeping the looked-up child views together
            // with the row.
            convertView.setTag(holder);
            addView(convertView, getParams());
        }

        // The footer is a centered text row 42dp high, added only when the list holds more than
        // three comments.
        if (comments.size() > 3) {
            addDivider();
            TextView textView = new TextView(getContext());
            textView.setGravity(Gravity.CENTER);
            textView.setText("查看全部评论");
            textView.setTextColor(ContextCompat.getColor(getContext(), R.color.TextColorGrayMiddle));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ToastUtils.dpToPx(getContext(), 42));
            addView(textView, params);
        }
    }

    /**
     * Each divider is 1 pixel high, full width, and inset 15dp from the left edge.
     */
    private void addDivider() {
        View view = new View(getContext());
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.line_light));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.leftMargin = ToastUtils.dpToPx(getContext(), 15);
        addView(view, params);
    }

    /**
     * Each call returns a fresh params object with wrap-content width and height for one comment
     * row.
     */
    private LinearLayout.LayoutParams getParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Holds the looked-up child views of one comment row; rebuildViews fills it in.
     */
    final class CommentHolder {
        private int index;
        private DiaryCommentView owner;
        SimpleDraweeView avatar;
        SimpleDraweeView levelImage;
        TextView nameView;
        TextView timeView;
        TextView contentView;
    }
}
