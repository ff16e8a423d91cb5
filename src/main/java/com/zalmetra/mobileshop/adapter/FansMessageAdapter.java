/*
 * Shows new followers in rows inflated from message_fans_item, with the item list held by
 * ItemListAdapter. The follow button only reports the user's choice to the FollowListener and
 * leaves the row unchanged. The screen then calls setFollowed, which updates the follower's flag
 * and redraws, so the label follows the server's answer. A tap elsewhere on the row opens the
 * follower's page through UrlRouter.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.FansMessage;
import com.zalmetra.mobileshop.util.UrlRouter;

/**
 * The user's new followers: avatar, name and a follow-back button a row; a row opens the
 * follower's page. The button reports to the {@link FollowListener}; the row changes when the
 * screen calls {@link #setFollowed} after the server agreed.
 */
public class FansMessageAdapter extends ItemListAdapter<FansMessage> {

    /**
     * Taps on a row's follow button.
     */
    public interface FollowListener {
        /**
         * The position is the row's position at bind time, passed back so the screen can hand it
         * to setFollowed.
         */
        void onFollow(String userId, int position);

        void onUnfollow(String userId, int position);
    }

    private FollowListener followListener;

    public FansMessageAdapter(Context context) {
        super(context);
    }

    public void setFollowListener(FollowListener listener) {
        followListener = listener;
    }

    /**
     * Positions out of range are ignored: a position from a list that has since been replaced by a
     * shorter one changes nothing and does not redraw.
     */
    public void setFollowed(int position, boolean followed) {
        if (position >= 0 && position < items.size()) {
            items.get(position).user.followed = followed;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_fans_item, convertView, parent);
        final FansMessage message = getItem(position);
        showImage((SimpleDraweeView) convertView.findViewById(R.id.message_user_avatar), message.user.avatar,
                R.drawable.default_image_small);
        ((TextView) convertView.findViewById(R.id.message_user_name)).setText(message.user.name);
        ((TextView) convertView.findViewById(R.id.message_content)).setText(message.content);
        TextView followView = (TextView) convertView.findViewById(R.id.message_follow);
        // The label follows the follower's current flag and is set on every bind, so a recycled
        // row never keeps the previous row's label.
        followView.setText(message.user.followed ? "已关注" : "+ 关注");
        followView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set the tap is dropped; otherwise the flag decides whether the
                // tap counts as an unfollow or a follow.
                if (followListener == null) {
                    return;
                }
                if (message.user.followed) {
                    followListener.onUnfollow(message.user.userId, position);
                } else {
                    followListener.onFollow(message.user.userId, position);
                }
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the follower's page link with the user id as the query value and opens it
                // through the router.
                UrlRouter.open(context, "zalmetra://user?id=" + message.user.userId, false);
            }
        });
        return convertView;
    }
}
