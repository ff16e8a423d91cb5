package com.zalmetra.mobileshop.adapter;

import android.content.Context;

/**
 * The follow list rows under the names FollowListActivity and BrandFollowListActivity use.
 */
public class FollowAdapter extends FollowListAdapter {

    public FollowAdapter(Context context, FollowListener listener) {
        super(context, listener);
    }

    public void setFollowed(int position, boolean followed) {
        setFollowState(position, followed);
    }
}
