// Stand-in for Umeng feedback's Reply: one message of a feedback conversation.
package com.umeng.fb.model;

public class Reply {
    public static final String STATUS_NOT_SENT = "not_sent";
    public static final String STATUS_SENT = "sent";

    public String content;
    public String reply_id;
    /** "user_reply" for the user's messages, "dev_reply" for the developer's. */
    public String type;
    public long created_at;
    /** "text_reply", "image_reply"... */
    public String content_type;
    public float audio_duration;
    /** What goes with the message besides its text (here the upload result of an image). */
    public String attachment;
    public String status = STATUS_NOT_SENT;

    public Reply(String content, String replyId, String type, long createdAt, String contentType,
            float audioDuration) {
        this.content = content;
        this.reply_id = replyId;
        this.type = type;
        this.created_at = createdAt;
        this.content_type = contentType;
        this.audio_duration = audioDuration;
    }

    @Override
    public String toString() {
        return "Reply{" + content_type + ", " + status + ", " + content + "}";
    }
}
