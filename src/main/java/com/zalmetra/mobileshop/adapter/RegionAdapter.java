/*
 * Shows a list of REGION entries, one name per row. The constructor hands the list to
 * ItemListAdapter's setData, and getView gets or reuses a region_list_item row through row and
 * fills it with the name from getItem.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.REGION;

import java.util.List;

/**
 * The provinces, cities or districts of the region picker, one name a row.
 */
public class RegionAdapter extends ItemListAdapter<REGION> {

    public RegionAdapter(Context context, List<REGION> regions) {
        super(context);
        setData(regions);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.region_list_item, convertView, parent);
        ((TextView) convertView.findViewById(R.id.region_item_name)).setText(getItem(position).name);
        return convertView;
    }
}
