/*
 * Keeps topics in its own list and draws each one as a topic_list_item row with its cover, name,
 * description and join count, formatted through the fav_topic_count string. setTopics replaces the
 * list and appendTopics adds to it, and both end in notifyDataSetChanged. Row taps go through
 * onRowClick, which subclasses can override to route the tap elsewhere. By default it passes the
 * topic at that position to the listener.
 */
package com.zalmetra.mobileshop.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Topics as rows: picture, name, description and how many take part. A tap on a row goes to the
 * {@link OnTopicClickListener}.
 */
public class TopicAdapter extends BaseAdapter {

    public interface OnTopicClickListener {
        void onTopicClick(TopicInfo topic);
    }

    protected final ArrayList<TopicInfo> topics = new ArrayList<>();
    private OnTopicClickListener listener;

    public void setOnTopicClickListener(OnTopicClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing and then reusing appendTopics means one notify covers both steps; a null list
     * leaves the adapter empty.
     */
    public void setTopics(List<TopicInfo> list) {
        topics.clear();
        appendTopics(list);
    }

    public void appendTopics(List<TopicInfo> list) {
        if (list != null) {
            topics.addAll(list);
        }
        notifyDataSetChanged();
    }

    /** A tap on the row of position. */
    protected void onRowClick(int position) {
        if (listener != null) {
            listener.onTopicClick(topics.get(position));
        }
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, not values tied to a topic, so they change meaning when
        // setTopics replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.topic_list_item, parent, false);
        }
        TopicInfo topic = topics.get(position);
        ItemListAdapter.showImage((SimpleDraweeView) convertView.findViewById(R.id.topic_item_image), topic.cover.url,
                R.drawable.default_image);
        ((TextView) convertView.findViewById(R.id.topic_item_name)).setText(topic.name);
        ((TextView) convertView.findViewById(R.id.topic_item_desc)).setText(topic.desc);
        ((TextView) convertView.findViewById(R.id.topic_item_join)).setText(
                parent.getContext().getString(R.string.fav_topic_count, topic.joinNum));
        // The click listener is replaced on every call, so a recycled row reports the position it
        // was bound to last.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRowClick(position);
            }
        });
        return convertView;
    }
}
