package com.zalmetra.mobileshop.adapter;

import android.content.Context;

import com.zalmetra.mobileshop.protocol.entity.FOLLOW_USER;

import java.util.ArrayList;

/**
 * The follow list rows under the names FollowListActivity and BrandFollowListActivity use.
 */
public class FollowAdapter extends FollowListAdapter {

    public FollowAdapter(Context context, FollowListener listener) {
        super(context, listener);
    }

    public void setData(ArrayList<FOLLOW_USER> users) {
        setUsers(users);
    }

    public void setFollowed(int position, boolean followed) {
        setFollowState(position, followed);
    }
}
