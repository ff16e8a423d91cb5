// Stand-in for the Easemob SDK's EMChatManager: local chat accounts, login and conversations; nothing leaves the device.
package com.easemob.chat;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Login succeeds locally for any user; accounts are kept by name (creating one twice fails with
 * -1015); a sent message is kept in the conversation with its receiver.
 */
public class EMChatManager {

    private static final EMChatManager sInstance = new EMChatManager();

    private final Set<String> mAccounts = new HashSet<String>();
    private final Map<String, EMConversation> mConversations = new HashMap<String, EMConversation>();
    private String mCurrentUser;

    public static EMChatManager getInstance() {
        return sInstance;
    }

    public void login(String userName, String password, EMCallBack callback) {
        synchronized (this) {
            mCurrentUser = userName;
        }
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The logged-in user, or null. */
    public synchronized String getCurrentUser() {
        return mCurrentUser;
    }

    public synchronized void createAccountOnServer(String userName, String password) throws EaseMobException {
        if (!mAccounts.add(userName)) {
            throw new EaseMobException(-1015, "用户已存在");
        }
    }

    public synchronized EMConversation getConversation(String userName) {
        EMConversation conversation = mConversations.get(userName);
        if (conversation == null) {
            conversation = new EMConversation(userName);
            mConversations.put(userName, conversation);
        }
        return conversation;
    }

    /** Sent at once: the message is kept in the conversation with its receiver. */
    public void sendMessage(EMMessage message) {
        getConversation(message.getTo()).addMessage(message);
    }

    /** Received messages not read yet, over all conversations. */
    public synchronized int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation conversation : mConversations.values()) {
            count += conversation.getUnreadMsgCount();
        }
        return count;
    }
}
