package com.zalmetra.mobileshop.presenter;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.zalmetra.framework.net.ApiRequest;
import com.zalmetra.framework.net.BasePresenter;
import com.zalmetra.framework.net.DataCallback;
import com.zalmetra.mobileshop.protocol.entity.ArrivalMessage;
import com.zalmetra.mobileshop.protocol.entity.CommentMessage;
import com.zalmetra.mobileshop.protocol.entity.FansMessage;
import com.zalmetra.mobileshop.protocol.entity.GoodsMessage;
import com.zalmetra.mobileshop.protocol.entity.MESSAGETYPE;
import com.zalmetra.mobileshop.protocol.entity.PraiseMessage;
import com.zalmetra.mobileshop.protocol.entity.SystemMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Supplier;

/**
 * The user's messages: the kinds with their unread counts (command Message.getTypes), the list of
 * one kind a page at a time (Message.getList) and marking them read (Message.markRead,
 * Message.markAllRead). Results come back through the caller's {@link DataCallback}.
 *
 * <p>A list is paged by a cursor, the id of the last message loaded: null or "0" starts at the
 * newest; an empty page means there is no more.
 */
public class MessageApi extends BasePresenter {

    /** The kinds of messages, as the server and the list screens number them. */
    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_FANS = 11;
    public static final int TYPE_COMMENT = 12;
    public static final int TYPE_PRAISE = 13;
    public static final int TYPE_ARRIVAL = 21;
    public static final int TYPE_GOODS = 22;

    private static final int PAGE_SIZE = 20;

    public MessageApi(Context context) {
        super(context);
    }

    /**
     * The kinds of messages in groups, each with its unread count: result[0] is a
     * List&lt;List&lt;MESSAGETYPE&gt;&gt;.
     */
    public void fetchMessageTypes(final DataCallback<Object> callback) {
        execute(new CallbackRequest("Message.getTypes", callback) {
            @Override
            void onData(ApiRequest request) throws JSONException {
                List<List<MESSAGETYPE>> groups = new ArrayList<>();
                JSONArray array = request.dataArray();
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONArray cells = array.getJSONArray(i);
                    List<MESSAGETYPE> group = new ArrayList<>();
                    for (int j = 0; j < cells.length(); j++) {
                        MESSAGETYPE type = new MESSAGETYPE();
                        type.fromJson(cells.getJSONObject(j));
                        group.add(type);
                    }
                    groups.add(group);
                }
                callback.onSuccess(groups);
            }
        });
    }

    /**
     * Marks every message of the user read.
     */
    public void markAllRead(final DataCallback<Boolean> callback) {
        execute(new CallbackRequest("Message.markAllRead", callback) {
            @Override
            void onData(ApiRequest request) {
                callback.onSuccess(Boolean.TRUE);
            }
        });
    }

    /**
     * Marks the messages of one kind (TYPE_...) read.
     */
    public void markRead(int type, final DataCallback<Boolean> callback) {
        CallbackRequest request = new CallbackRequest("Message.markRead", callback) {
            @Override
            void onData(ApiRequest request) {
                callback.onSuccess(Boolean.TRUE);
            }
        };
        request.param("type", type);
        execute(request);
    }

    public void markAsRead(int type, DataCallback<Boolean> callback) {
        markRead(type, callback);
    }

    public void markMessagesRead(int type, DataCallback<Boolean> callback) {
        markRead(type, callback);
    }

    public void loadSystemMessages(String cursor, DataCallback<List<SystemMessage>> callback) {
        loadPage(TYPE_SYSTEM, cursor, callback, SystemMessage::new, SystemMessage::fromJson);
    }

    public void getCommentMessages(String cursor, DataCallback<List<CommentMessage>> callback) {
        loadPage(TYPE_COMMENT, cursor, callback, CommentMessage::new, CommentMessage::fromJson);
    }

    public void getFansMessages(String cursor, DataCallback<List<FansMessage>> callback) {
        loadPage(TYPE_FANS, cursor, callback, FansMessage::new, FansMessage::fromJson);
    }

    public void getPraiseMessages(String cursor, DataCallback<List<PraiseMessage>> callback) {
        loadPage(TYPE_PRAISE, cursor, callback, PraiseMessage::new, PraiseMessage::fromJson);
    }

    /**
     * result[0] is a List&lt;GoodsMessage&gt;.
     */
    public void getGoodsMessages(String cursor, DataCallback<Object> callback) {
        loadPage(TYPE_GOODS, cursor, callback, GoodsMessage::new, GoodsMessage::fromJson);
    }

    /**
     * result[0] is a List&lt;ArrivalMessage&gt;.
     */
    public void loadArrivalMessages(String cursor, DataCallback<Object> callback) {
        loadPage(TYPE_ARRIVAL, cursor, callback, ArrivalMessage::new, ArrivalMessage::fromJson);
    }

    /**
     * A page of the messages of one kind after the cursor (command Message.getList), each made by
     * create and filled by fill; the callback gets the list as result[0].
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private <T> void loadPage(int type, String cursor, final DataCallback callback, final Supplier<T> create,
                              final BiConsumer<T, JSONObject> fill) {
        CallbackRequest request = new CallbackRequest("Message.getList", callback) {
            @Override
            void onData(ApiRequest request) throws JSONException {
                List<T> list = new ArrayList<>();
                JSONArray array = request.dataArray();
                for (int i = 0; array != null && i < array.length(); i++) {
                    T message = create.get();
                    fill.accept(message, array.getJSONObject(i));
                    list.add(message);
                }
                // a List[]: both a DataCallback<List<...>> and a DataCallback<Object> take it
                callback.onSuccess(new List[]{list});
            }
        };
        request.query("type", type);
        request.query("cursor", cursor);
        request.query("size", PAGE_SIZE);
        execute(request);
    }

    /**
     * A request whose answer goes to one callback: {@link #onData} on success, onFailure
     * otherwise. The presenter's listeners are not told.
     */
    private abstract static class CallbackRequest extends ApiRequest {
        private final DataCallback<?> callback;

        CallbackRequest(String cmd, DataCallback<?> callback) {
            super(cmd);
            this.callback = callback;
        }

        abstract void onData(ApiRequest request) throws JSONException;

        @Override
        public void onRequestSuccess(String url, JSONObject json, AjaxStatus status) throws JSONException {
            onData(this);
        }

        @Override
        public void onRequestError(String url, JSONObject json, AjaxStatus status) {
            callback.onFailure();
        }
    }
}
