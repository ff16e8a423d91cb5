package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.zalmetra.framework.net.BasePresenter;

/**
 * Reviews a goods of an order (Comment.addComment): a rating of 1 to 5 and a text.
 */
public class CommentRequest extends BasePresenter {

    public static final String CMD_ADD = "Comment.addComment";

    public CommentRequest(Context context) {
        super(context);
    }

    /**
     * src tells where the review was written ("order").
     */
    public void addComment(String orderId, String goodsId, String content, int level, String src) {
        run(CMD_ADD, "order_id", orderId, "goods_id", goodsId, "content", content, "level", level, "src", src);
    }
}
