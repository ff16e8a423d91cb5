package com.zalmetra.mobileshop.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.view.SimpleDraweeView;
import com.melink.bqmmsdk.bean.Emoji;
import com.melink.bqmmsdk.sdk.BQMM;
import com.melink.bqmmsdk.widget.BQMMEditView;

/**
 * Shows the sticker of a diary, known by its code, in an edit view or an image view. An unknown
 * code shows nothing.
 */
public class ExpressionLoader {

    public static void load(Context context, BQMMEditView editView, String emoCode) {
        Emoji emoji = BQMM.getInstance().getEmoji(context, emoCode);
        if (emoji != null) {
            editView.addEmoji(emoji);
        }
    }

    public static void load(Context context, SimpleDraweeView imageView, String emoCode) {
        Emoji emoji = BQMM.getInstance().getEmoji(context, emoCode);
        if (emoji != null) {
            imageView.setImageURI(Uri.parse(emoji.getMainImage()));
        }
    }
}
