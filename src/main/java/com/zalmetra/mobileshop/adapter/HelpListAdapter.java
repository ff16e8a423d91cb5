package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.presenter.HelpDataLoader.HelpItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The help topics, one title a row.
 */
public class HelpListAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<HelpItem> items = new ArrayList<>();

    public HelpListAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<HelpItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    public HelpItem getHelpItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getHelpItem(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.help_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.help_item_title)).setText(getHelpItem(position).title);
        return convertView;
    }
}
