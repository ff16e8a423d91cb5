package com.zalmetra.mobileshop.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.zalmetra.mobileshop.R;
import com.zalmetra.mobileshop.protocol.entity.PraiseMessage;
import com.zalmetra.mobileshop.protocol.entity.USER;
import com.zalmetra.mobileshop.util.UrlRouter;

/**
 * The likes of the user's diaries: who and the diary's picture a row; a row opens the diary.
 */
public class PraiseMessageAdapter extends ItemListAdapter<PraiseMessage> {

    public PraiseMessageAdapter(Context context) {
        super(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = row(R.layout.message_user_item, convertView, parent);
        PraiseMessage message = getItem(position);
        bindUserRow(context, convertView, message.user, message.content, message.diaryImage, message.action);
        return convertView;
    }

    /**
     * Fills a row of message_user_item: the user's avatar and name, the text, the diary's picture;
     * a tap opens the link.
     */
    static void bindUserRow(final Context context, View row, USER user, String content, String image,
                            final String action) {
        showImage((SimpleDraweeView) row.findViewById(R.id.message_user_avatar), user.avatar,
                R.drawable.default_image_small);
        ((TextView) row.findViewById(R.id.message_user_name)).setText(user.name);
        ((TextView) row.findViewById(R.id.message_content)).setText(content);
        showImage((SimpleDraweeView) row.findViewById(R.id.message_diary_image), image,
                R.drawable.default_image_small);
        row.setOnClickListener(TextUtils.isEmpty(action) ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UrlRouter.open(context, action, false);
            }
        });
    }
}
