package com.shared.bus.event;

/**
 * Event posted on the default EventBus between screens. The type tells what happened (for example
 * 4 = a share finished, 5 = a WeChat auth code arrived, 8 = a diary was published). The second
 * number tells the variant or the screen that asked (read as status, sub type or code), and data
 * carries the text that goes with it (an url, a code, an id).
 */
public class BusEvent {
    private final int type;
    private final int status;
    private final String data;

    public BusEvent(int type) {
        this(type, 0, null);
    }

    public BusEvent(int type, int status, String data) {
        this.type = type;
        this.status = status;
        this.data = data;
    }

    /**
     * A published diary (type 8). Its data is the diary id when an existing diary was edited, or
     * the topic id when a new diary was posted (a new diary has no id yet).
     */
    public BusEvent(String diaryId, String topicId) {
        this(8, 0, diaryId != null && diaryId.length() > 0 ? diaryId : topicId);
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getSubType() {
        return status;
    }

    public int getCode() {
        return status;
    }

    public String getData() {
        return data;
    }

    public String getMessage() {
        return data;
    }
}
