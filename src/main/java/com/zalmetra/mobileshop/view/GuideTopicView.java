/*
 * Shows one topic as an inflated picture, title and check mark, keeping the topic and its picked
 * state in fields. setImageDrawable and setTitle both bind the topic, so they can be called in any
 * order. Binding a topic with another id resets the view to picked, while binding the same id
 * again keeps the user's choice. Each tap flips the state, swaps the mark and reports the topic
 * and its new state to the listener given at construction.
 */
package com.zalmetra.mobileshop.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.TopicInfo;
import com.zalmetra.mobileshop.util.ToastUtils;

/**
 * A topic on the community's first-run guide: its picture and name, with a mark that shows
 * whether it is picked. A topic starts picked; a tap toggles it and tells the listener.
 */
public class GuideTopicView extends FrameLayout implements View.OnClickListener {

    public interface OnSelectListener {
        void onSelectChanged(TopicInfo topic, boolean isSelected);
    }

    private final OnSelectListener listener;
    private final SimpleDraweeView imageView;
    private final TextView titleView;
    private final ImageView checkView;
    private TopicInfo topic;
    /**
     * Starts picked; the mark image is set to match only when a topic is first bound.
     */
    private boolean selected = true;

    public GuideTopicView(Context context, OnSelectListener listener) {
        super(context);
        this.listener = listener;
        LayoutInflater.from(context).inflate(R.layout.guide_topic_view, this, true);
        imageView = (SimpleDraweeView) findViewById(R.id.guide_topic_image);
        titleView = (TextView) findViewById(R.id.guide_topic_title);
        checkView = (ImageView) findViewById(R.id.guide_topic_check);
        // Sets 4dp of padding on every side, converted with the display density.
        int padding = ToastUtils.dpToPx(context, 4);
        setPadding(padding, padding, padding, padding);
        setOnClickListener(this);
    }

    /** Shows the topic's picture; a view given another topic shows it picked. */
    public void setImageDrawable(TopicInfo topic) {
        bind(topic);
        // Reads topic.image.url, so topic.image must not be null; an empty URL shows the default
        // image.
        if (!TextUtils.isEmpty(topic.image.url)) {
            imageView.setImageURI(Uri.parse(topic.image.url));
        } else {
            imageView.setImageResource(R.drawable.default_image);
        }
    }

    public void setTitle(TopicInfo topic) {
        bind(topic);
        titleView.setText(topic.name);
    }

    private void bind(TopicInfo newTopic) {
        // Topics are compared by id with TextUtils.equals, so two null ids count as the same topic
        // and do not reset the state.
        if (topic == null || !TextUtils.equals(topic.id, newTopic.id)) {
            topic = newTopic;
            selected = true;
            checkView.setImageResource(R.drawable.ic_topic_checked);
        }
    }

    @Override
    public void onClick(View v) {
        // Taps before any topic is bound are ignored, so the listener never receives a null topic.
        if (topic == null) {
            return;
        }
        selected = !selected;
        checkView.setImageResource(selected ? R.drawable.ic_topic_checked : R.drawable.ic_topic_unchecked);
        // The listener is called on every tap without a null check, so the constructor must be
        // given one.
        listener.onSelectChanged(topic, selected);
    }
}
