package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.CommentMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * The comments on the user's diaries: who, the comment and the diary's picture a row; a row
 * opens the diary.
 */
public class CommentMessageAdapter extends BaseAdapter {

    private final Context context;
    private final LayoutInflater inflater;
    private final List<CommentMessage> messages = new ArrayList<>();

    public CommentMessageAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<CommentMessage> data) {
        messages.clear();
        messages.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public CommentMessage getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.message_user_item, parent, false);
        }
        CommentMessage message = getItem(position);
        PraiseMessageAdapter.bindUserRow(context, convertView, message.user, message.content,
                message.diaryImage, message.action);
        return convertView;
    }
}
