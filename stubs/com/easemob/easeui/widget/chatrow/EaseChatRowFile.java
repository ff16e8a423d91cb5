// Stand-in for EaseUI's EaseChatRowFile: base of rows for file-like messages; updates redraw the list.
package com.easemob.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;

import com.easemob.chat.EMMessage;

public abstract class EaseChatRowFile extends EaseChatRow {

    public EaseChatRowFile(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
    }

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Follows the sending of the row's message. Messages here are kept locally and count as
     * sent at once, so there is no progress to show.
     */
    protected void handleSendMessage() {
    }
}
