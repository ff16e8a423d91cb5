package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.FOLLOW_USER;
import com.zalmetra.mobileshop.protocol.entity.USER_INFO;

import java.util.List;

/**
 * Users with a follow button (fans, follows, a brand's followers). The button is hidden on the
 * logged-in user's own row; its taps and the row's go to the {@link FollowListener}.
 */
public class FollowListAdapter extends ItemListAdapter<FOLLOW_USER> {

    /**
     * What the user did on a row. The screens override one name of each row; each default hands
     * on to the next: onFollow -&gt; follow, onUnfollow -&gt; unfollow, onUserClick -&gt; openProfile.
     */
    public interface FollowListener {

        default void onFollow(String userId, int position) {
            follow(userId, position);
        }

        default void onUnfollow(String userId, int position) {
            unfollow(userId, position);
        }

        default void onUserClick(String userId) {
            openProfile(userId);
        }

        default void follow(String userId, int position) {
        }

        default void unfollow(String userId, int position) {
        }

        default void openProfile(String userId) {
        }
    }

    private final FollowListener listener;

    public FollowListAdapter(Context context, FollowListener listener) {
        super(context);
        this.listener = listener;
    }

    public void setUsers(List<FOLLOW_USER> list) {
        setData(list);
    }

    /** Shows the row's follow button as followed or not. */
    public void setFollowState(int position, boolean followed) {
        if (position >= 0 && position < items.size()) {
            items.get(position).followed = followed;
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.follow_list_item, convertView, parent);
        final FOLLOW_USER user = items.get(position);
        showImage((SimpleDraweeView) convertView.findViewById(R.id.follow_item_avatar), user.avatar,
                R.drawable.avatar_default);
        ((TextView) convertView.findViewById(R.id.follow_item_name)).setText(user.nickName);
        ((TextView) convertView.findViewById(R.id.follow_item_intro)).setText(user.intro);
        TextView button = (TextView) convertView.findViewById(R.id.follow_item_button);
        if (USER_INFO.isCurrentUser(user.userId)) {
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setText(user.followed ? R.string.followed : R.string.follow);
            button.setBackgroundResource(user.followed ? R.drawable.btn_round_gray : R.drawable.btn_red_round);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (user.followed) {
                        listener.onUnfollow(user.userId, position);
                    } else {
                        listener.onFollow(user.userId, position);
                    }
                }
            });
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onUserClick(user.userId);
            }
        });
        return convertView;
    }
}
