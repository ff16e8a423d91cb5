/*
 * Binds each system message's title, time and content into a reused message_system_item row, and
 * makes the row open the message's action through UrlRouter when it has one.
 */
package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.SystemMessage;
import com.zalmetra.mobileshop.util.UrlRouter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The system notices: title, time and text a row; a row with a link opens it.
 */
public class MessageListAdapter extends ItemListAdapter<SystemMessage> {

    /**
     * createdAt is taken as seconds and multiplied by 1000 into milliseconds before formatting, so
     * 90 becomes 90000 ms; the pattern stops at minutes, so seconds are not shown.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    public MessageListAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_system_item, convertView, parent);
        final SystemMessage message = getItem(position);
        ((TextView) convertView.findViewById(R.id.message_title)).setText(message.title);
        ((TextView) convertView.findViewById(R.id.message_time)).setText(dateFormat.format(new Date(message.createdAt * 1000)));
        ((TextView) convertView.findViewById(R.id.message_content)).setText(message.content);
        // An empty action sets a null listener, so a recycled row does not keep the link of the
        // message it showed before.
        convertView.setOnClickListener(TextUtils.isEmpty(message.action) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open(context, message.action, false);
            }
        });
        return convertView;
    }
}
