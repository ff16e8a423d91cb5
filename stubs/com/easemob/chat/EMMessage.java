// Stand-in for the Easemob SDK's EMMessage: one chat message, sent or received, with its body.
package com.easemob.chat;

public class EMMessage {

    public enum Direct {
        SEND,
        RECEIVE
    }

    public Direct direct;

    private final MessageBody mBody;
    private final String mFrom;
    private final String mTo;
    private final long mMsgTime;
    boolean unread;

    EMMessage(Direct direct, MessageBody body, String from, String to) {
        this.direct = direct;
        mBody = body;
        mFrom = from;
        mTo = to;
        mMsgTime = System.currentTimeMillis();
        unread = direct == Direct.RECEIVE;
    }

    /** A text message from the logged-in user to username. */
    public static EMMessage createTxtSendMessage(String content, String username) {
        return new EMMessage(Direct.SEND, new TextMessageBody(content),
                EMChatManager.getInstance().getCurrentUser(), username);
    }

    public MessageBody getBody() {
        return mBody;
    }

    public String getFrom() {
        return mFrom;
    }

    public String getTo() {
        return mTo;
    }

    public long getMsgTime() {
        return mMsgTime;
    }
}
