package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PushSettingItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The kinds of push notification, each with a switch. Turning a switch reports the item (with
 * the state it had) to the {@link OnItemChangeListener}.
 */
public class PushSettingAdapter extends BaseAdapter {

    /**
     * A switch was turned by the user.
     */
    public interface OnItemChangeListener {
        void onSwitchChanged(PushSettingItem item);
    }

    private final LayoutInflater inflater;
    private final List<PushSettingItem> items = new ArrayList<>();
    private OnItemChangeListener onItemChangeListener;

    public PushSettingAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    public void setData(List<PushSettingItem> data) {
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public PushSettingItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.push_setting_item, parent, false);
        }
        final PushSettingItem item = getItem(position);
        ((TextView) convertView.findViewById(R.id.push_setting_name)).setText(item.name);
        CompoundButton switchView = (CompoundButton) convertView.findViewById(R.id.push_setting_switch);
        // a recycled row must not report the state it is given here
        switchView.setOnCheckedChangeListener(null);
        switchView.setChecked(item.state == 1);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (onItemChangeListener != null) {
                    onItemChangeListener.onSwitchChanged(item);
                }
            }
        });
        return convertView;
    }
}
