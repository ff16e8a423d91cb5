/*
 * Shows a row of user avatars in a horizontally scrolling strip, one inflated item per USER with
 * its avatarUri loaded into a SimpleDraweeView. setData rebuilds every item view, addUser appends
 * one view without touching the others, and removeUser drops a user and rebuilds the whole row
 * through refresh. Each item view carries a ViewHolder tag with its index in users, and one shared
 * click listener reads that index and passes it to the listener given to setOnItemClickListener.
 * Child views are added in list order, so a reported index can be passed straight to getUser.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.USER;

import java.util.ArrayList;
import java.util.List;

public class HorizontalUserListView extends HorizontalScrollView {
    private LinearLayout container;
    private HorizontalBrandListView.OnBrandClickListener onItemClickListener;
    /**
     * Starts empty so getCount and addUser work before setData is called.
     */
    private List<USER> users = new ArrayList();
    /**
     * One listener instance serves every item; the index comes from the ViewHolder tag set when
     * the item was built, and a click with no listener set does nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public final void onClick(View view) {
            int position = ((ViewHolder) view.getTag()).position;
            if (HorizontalUserListView.this.onItemClickListener != null) {
                HorizontalUserListView.this.onItemClickListener.onItemClick(position);
            }
        }
    };

    /**
     * Tag object for an item view: position is the item's index in users when the view was built,
     * image is its avatar view.
     */
    final class ViewHolder {
        int position;
        SimpleDraweeView image;

        private ViewHolder() {
        }
    }

    public HorizontalUserListView(Context context) {
        this(context, null);
    }

    public HorizontalUserListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // HorizontalScrollView takes a single direct child, so every item goes into this
        // LinearLayout instead of into the scroll view.
        this.container = new LinearLayout(context);
        // Items line up side by side.
        this.container.setOrientation(LinearLayout.HORIZONTAL);
        this.container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(this.container);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * The list is kept by reference, so addUser and removeUser later change the caller's list.
     * Null or empty clears the old item views and hides the view.
     */
    public void setData(List<USER> list) {
        this.users = list;
        if (this.users == null || this.users.size() <= 0) {
            this.container.removeAllViews();
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // Old items are cleared before rebuilding, so calling setData again replaces the row
        // instead of extending it.
        this.container.removeAllViews();
        int size = this.users.size();
        for (int i = 0; i < size; i++) {
            // Inflated with the container as parent but not attached; the view is added below with
            // getParams.
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.hor_user_list_item, this.container, false);
            ViewHolder viewHolder = new ViewHolder();
            USER user = this.users.get(i);
            viewHolder.image = (SimpleDraweeView) itemView.findViewById(R.id.fresco_imageview);
            viewHolder.image.setImageURI(Uri.parse(user.avatarUri));
            // The index in the list, e.g. the third user gets position 2, which a click later
            // reports.
            viewHolder.position = i;
            itemView.setTag(viewHolder);
            itemView.setOnClickListener(this.itemClickListener);
            this.container.addView(itemView, getParams());
        }
    }

    public int getCount() {
        return this.users.size();
    }

    /**
     * List.remove(Object) drops the first equal element; the row is rebuilt either way, which
     * renumbers positions so items after the removed one shift down by one.
     */
    public final void removeUser(USER user) {
        this.users.remove(user);
        refresh();
    }

    public final void addUser(USER user) {
        // Only this new view is built; its position is the new last index, e.g. a list of 3 grows
        // to 4 and the new item gets position 3.
        if (this.users.add(user)) {
            setVisibility(View.VISIBLE);
            int position = this.users.size() - 1;
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.hor_user_list_item, this.container, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.image = (SimpleDraweeView) itemView.findViewById(R.id.fresco_imageview);
            viewHolder.image.setImageURI(Uri.parse(user.avatarUri));
            viewHolder.position = position;
            itemView.setTag(viewHolder);
            itemView.setOnClickListener(this.itemClickListener);
            this.container.addView(itemView, getParams());
        }
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside 0 to getCount() - 1.
     */
    public final USER getUser(int i) {
        return this.users.get(i);
    }

    public void setOnItemClickListener(HorizontalBrandListView.OnBrandClickListener listener) {
        this.onItemClickListener = listener;
    }

    /**
     * Same build loop as setData, but visibility is left as it is.
     */
    private void refresh() {
        this.container.removeAllViews();
        for (int i = 0; i < this.users.size(); i++) {
            View itemView = LayoutInflater.from(getContext()).inflate(R.layout.hor_user_list_item, this.container, false);
            ViewHolder viewHolder = new ViewHolder();
            USER user = this.users.get(i);
            viewHolder.image = (SimpleDraweeView) itemView.findViewById(R.id.fresco_imageview);
            viewHolder.image.setImageURI(Uri.parse(user.avatarUri));
            viewHolder.position = i;
            itemView.setTag(viewHolder);
            itemView.setOnClickListener(this.itemClickListener);
            this.container.addView(itemView, getParams());
        }
    }

    private void addItemView(USER user, int position) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.hor_user_list_item, this.container, false);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.image = (SimpleDraweeView) itemView.findViewById(R.id.fresco_imageview);
        viewHolder.image.setImageURI(Uri.parse(user.avatarUri));
        viewHolder.position = position;
        itemView.setTag(viewHolder);
        itemView.setOnClickListener(this.itemClickListener);
        this.container.addView(itemView, getParams());
    }

    private LinearLayout.LayoutParams getParams() {
        // Each item keeps its inflated size.
        return new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }
}
