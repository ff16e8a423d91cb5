// Stand-in for EaseUI's EaseChatFragment: a chat screen with one user (message list and input bar) over the local chat manager.
package com.easemob.easeui.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.chatrow.EaseChatRow;

/**
 * Arguments: "chatType" (int, 1 = one-to-one) and "userId" (the other user). Shows the
 * conversation with that user; the input bar and {@link #sendTextMessage} send text messages.
 * Subclasses may show a message with their own row through {@link #onCreateChatRow}.
 */
public class EaseChatFragment extends Fragment {

    protected Bundle fragmentArgs;
    protected int chatType;
    protected String toChatUsername;
    protected EMConversation conversation;
    protected ListView listView;
    protected EaseChatInputMenu inputMenu;
    protected BaseAdapter messageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readArguments();
    }

    private void readArguments() {
        if (fragmentArgs == null) {
            fragmentArgs = getArguments() != null ? getArguments() : new Bundle();
            chatType = fragmentArgs.getInt("chatType", 1);
            toChatUsername = fragmentArgs.getString("userId");
            conversation = EMChatManager.getInstance().getConversation(toChatUsername);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        listView = new ListView(getActivity());
        listView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        messageAdapter = new MessageAdapter();
        listView.setAdapter(messageAdapter);

        inputMenu = new EaseChatInputMenu(getActivity());
        root.addView(inputMenu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        inputMenu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // EaseUI hands press-to-speak touches to its voice recorder view, but this stub
                // always declines them, so nothing is recorded.
                return false;
            }
        });
        return root;
    }

    /** Sends a text message to the other user; empty text is not sent. */
    public void sendTextMessage(String content) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        readArguments();
        sendMessage(EMMessage.createTxtSendMessage(content, toChatUsername));
    }

    protected void sendMessage(EMMessage message) {
        EMChatManager.getInstance().sendMessage(message);
        if (messageAdapter != null) {
            messageAdapter.notifyDataSetChanged();
        }
    }

    /** The row for a message; null shows its text. */
    protected EaseChatRow onCreateChatRow(EMMessage message, int position, BaseAdapter adapter) {
        return null;
    }

    private class MessageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return conversation.getMsgCount();
        }

        @Override
        public EMMessage getItem(int position) {
            return conversation.getAllMessages().get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            EMMessage message = getItem(position);
            EaseChatRow row = onCreateChatRow(message, position, this);
            if (row != null) {
                row.setUpView(message, position);
                return row;
            }
            // A message without a custom row is shown here as a plain text view with only its text
            // body. EaseUI instead picks a built-in row for each message type, such as image,
            // voice or file.
            TextView text = new TextView(parent.getContext());
            int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            text.setGravity(message.direct == EMMessage.Direct.SEND ? Gravity.END : Gravity.START);
            if (message.getBody() instanceof TextMessageBody) {
                text.setText(((TextMessageBody) message.getBody()).getMessage());
            }
            return text;
        }
    }
}
