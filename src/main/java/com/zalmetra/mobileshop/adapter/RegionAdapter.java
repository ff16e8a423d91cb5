package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.REGION;

import java.util.List;

/**
 * The provinces, cities or districts of the region picker, one name a row.
 */
public class RegionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final List<REGION> regions;

    public RegionAdapter(Context context, List<REGION> regions) {
        this.inflater = LayoutInflater.from(context);
        this.regions = regions;
    }

    @Override
    public int getCount() {
        return regions.size();
    }

    @Override
    public REGION getItem(int position) {
        return regions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.region_list_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.region_item_name)).setText(getItem(position).name);
        return convertView;
    }
}
