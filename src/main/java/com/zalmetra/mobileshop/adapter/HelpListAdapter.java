/*
 * Shows each help item's title as one row of help_list_item, reusing rows through row().
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.HelpDataLoader.HelpItem;

/**
 * The help topics, one title a row.
 */
public class HelpListAdapter extends ItemListAdapter<HelpItem> {

    public HelpListAdapter(Context context) {
        super(context);
    }

    /**
     * Reads the list directly, so a position outside 0 to getCount()-1 throws
     * IndexOutOfBoundsException instead of giving null.
     */
    public HelpItem getHelpItem(int position) {
        return items.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.help_list_item, convertView, parent);
        ((TextView) convertView.findViewById(R.id.help_item_title)).setText(getHelpItem(position).title);
        return convertView;
    }
}
