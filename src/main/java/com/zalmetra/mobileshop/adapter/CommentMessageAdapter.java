package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.CommentMessage;

/**
 * The comments on the user's diaries: who, the comment and the diary's picture a row; a row
 * opens the diary.
 */
public class CommentMessageAdapter extends ItemListAdapter<CommentMessage> {

    public CommentMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_user_item, convertView, parent);
        CommentMessage message = getItem(position);
        PraiseMessageAdapter.bindUserRow(context, convertView, message.user, message.content,
                message.diaryImage, message.action);
        return convertView;
    }
}
