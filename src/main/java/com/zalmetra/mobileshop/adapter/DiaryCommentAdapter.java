/*
 * Binds the comments under a diary to rows inflated from diary_comment_list_item, with the items
 * held by the ItemListAdapter base. The set, add and remove methods wrap the base list operations
 * under comment names. Each row shows the commenter's avatar, an optional level badge, a name
 * line, the time and the text.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.DIARY_COMMENT;

import java.util.List;

/**
 * The comments of a diary: avatar, name (or "A 回复 B"), time and text.
 */
public class DiaryCommentAdapter extends ItemListAdapter<DIARY_COMMENT> {

    public DiaryCommentAdapter(Context context) {
        super(context);
    }

    public void setComments(List<DIARY_COMMENT> list) {
        setData(list);
    }

    public void addComments(List<DIARY_COMMENT> list) {
        addData(list);
    }

    /**
     * Removes by equality from the base list, then redraws; a comment not in the list leaves the
     * rows as they were but still triggers a redraw.
     */
    public void removeComment(DIARY_COMMENT comment) {
        items.remove(comment);
        notifyDataSetChanged();
    }

    public DIARY_COMMENT getComment(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.diary_comment_list_item, convertView, parent);
        DIARY_COMMENT comment = items.get(position);
        showImage((SimpleDraweeView) convertView.findViewById(R.id.diary_comment_avatar), comment.user.avatar,
                R.drawable.avatar_default);
        SimpleDraweeView level = (SimpleDraweeView) convertView.findViewById(R.id.diary_comment_avatar_level_image);
        // The badge is shown only when the user has a level icon URL, and is hidden explicitly
        // otherwise, since a recycled row may still show the previous row's badge.
        if (!TextUtils.isEmpty(comment.user.levelIcon)) {
            level.setVisibility(View.VISIBLE);
            level.setImageURI(Uri.parse(comment.user.levelIcon));
        } else {
            level.setVisibility(View.GONE);
        }
        TextView name = (TextView) convertView.findViewById(R.id.diary_comment_name);
        // A reply is recognised by a replyUser with a non-empty id. The name line is then built
        // from the format string with both names and parsed as HTML, so markup in the string takes
        // effect; a plain comment shows only the commenter's name.
        if (comment.replyUser == null || TextUtils.isEmpty(comment.replyUser.id)) {
            name.setText(comment.user.name);
        } else {
            name.setText(Html.fromHtml(context.getString(R.string.community_diary_comment_name_multi,
                    comment.user.name, comment.replyUser.name)));
        }
        ((TextView) convertView.findViewById(R.id.diary_comment_time)).setText(comment.time);
        ((TextView) convertView.findViewById(R.id.diary_comment_content)).setText(comment.content);
        return convertView;
    }
}
