/*
 * Lists the blocks of a picture-and-text page, each drawn by either DiscoverGraphicImageView or
 * DiscoverGraphicTextView. An item's isImage decides both the view type reported to the list and
 * the kind of view getView builds, so a recycled view handed back normally matches the block kind.
 */
package com.zalmetra.mobileshop.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetra.mobileshop.protocol.entity.DiscoverGraphicItem;
import com.zalmetra.mobileshop.view.discover.DiscoverGraphicImageView;
import com.zalmetra.mobileshop.view.discover.DiscoverGraphicTextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The blocks of a picture-and-text page: texts and pictures (with a button to their goods).
 */
public class DiscoverGraphicAdapter extends BaseAdapter {

    /**
     * View type codes; getViewTypeCount returns 2 to cover exactly these two values, since every
     * type returned must be below that count.
     */
    private static final int TYPE_TEXT = 0;
    private static final int TYPE_IMAGE = 1;

    private List<DiscoverGraphicItem> items = new ArrayList<>();

    public void setData(List<DiscoverGraphicItem> items) {
        // Holds the given list reference as it is, without copying it.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DiscoverGraphicItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isImage() ? TYPE_IMAGE : TYPE_TEXT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DiscoverGraphicItem item = getItem(position);
        if (item.isImage()) {
            // The instanceof check reuses a recycled view only when it is already the right kind
            // and builds a new one otherwise; bind then overwrites whatever block the view showed
            // before.
            DiscoverGraphicImageView view = convertView instanceof DiscoverGraphicImageView
                    ? (DiscoverGraphicImageView) convertView : new DiscoverGraphicImageView(parent.getContext(), null);
            view.bind(item);
            return view;
        }
        DiscoverGraphicTextView view = convertView instanceof DiscoverGraphicTextView
                ? (DiscoverGraphicTextView) convertView : new DiscoverGraphicTextView(parent.getContext(), null);
        view.bind(item);
        return view;
    }
}
