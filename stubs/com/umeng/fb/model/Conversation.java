// Stand-in for Umeng feedback's Conversation: keeps the replies added to it; a sync marks them sent and keeps them locally, no server is reached.
package com.umeng.fb.model;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Conversation {
    private final List<Reply> replies = new ArrayList<Reply>();
    private final List<Reply> sentReplies = new ArrayList<Reply>();

    /** The replies of this conversation, in the order added; callers may clear it. */
    public List<Reply> getReplyList() {
        return replies;
    }

    public void addReply(Reply reply) {
        replies.add(reply);
    }

    /**
     * Adds a reply of the user; attachment is what goes with it besides the text (an uploaded
     * image's result, an audio file).
     */
    public void addUserReply(String content, String attachment, String contentType, float audioDuration) {
        Reply reply = new Reply(content, "R" + UUID.randomUUID().toString(), "user_reply",
                System.currentTimeMillis(), contentType, audioDuration);
        reply.attachment = attachment;
        replies.add(reply);
    }

    /**
     * Marks the replies not sent yet as sent and keeps them among the sent replies, then tells the
     * listener what was sent; there are never developer replies to receive.
     */
    public void sync(SyncListener listener) {
        List<Reply> sentNow = new ArrayList<Reply>();
        for (Reply reply : replies) {
            if (!Reply.STATUS_SENT.equals(reply.status)) {
                reply.status = Reply.STATUS_SENT;
                sentNow.add(reply);
            }
        }
        synchronized (sentReplies) {
            sentReplies.addAll(sentNow);
        }
        if (listener != null) {
            listener.onSendUserReply(sentNow);
            listener.onReceiveDevReply(new ArrayList<Reply>());
        }
    }

    /** Every reply a sync has sent so far, also those since cleared from the reply list (for tests). */
    public List<Reply> getSentReplies() {
        synchronized (sentReplies) {
            return Collections.unmodifiableList(new ArrayList<Reply>(sentReplies));
        }
    }
}
