package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PushSettingItem;

/**
 * The kinds of push notification, each with a switch. Turning a switch reports the item (with
 * the state it had) to the {@link OnItemChangeListener}.
 */
public class PushSettingAdapter extends ItemListAdapter<PushSettingItem> {

    /**
     * A switch was turned by the user.
     */
    public interface OnItemChangeListener {
        void onSwitchChanged(PushSettingItem item);
    }

    private OnItemChangeListener onItemChangeListener;

    public PushSettingAdapter(Context context) {
        super(context);
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        onItemChangeListener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.push_setting_item, convertView, parent);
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
