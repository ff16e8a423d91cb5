/*
 * Builds on the library chat screen: the parent inflates the layout, then its input bar is swapped
 * for a WSChatInputMenu, whose send callback feeds the same sendTextMessage the auto message uses.
 * The parent asks onCreateChatRow for each message, and it returns a product row only for text
 * bodies that are exactly a product path.
 */
package com.brirora.android.activity;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.easeui.ui.EaseChatFragment;
import com.easemob.easeui.widget.EaseChatExtendMenu;
import com.easemob.easeui.widget.EaseChatInputMenu;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.brirora.android.utils.URLRouter;
import com.brirora.android.widget.WSChatInputMenu;
import com.brirora.android.widget.WSChatRowProduct;

/**
 * The support conversation: the app's own input bar (WSChatInputMenu), product messages (a
 * product path such as "products/3") shown as product rows, and the argument "auto-msg" sent as
 * the first message when the screen opens.
 */
public class ChatFragment extends EaseChatFragment {

    /**
     * String.matches needs the whole body to match, so "products/3" qualifies but "products/",
     * "products/3a" and "see products/3" do not.
     */
    private static final String PRODUCT_MESSAGE_MATCH = "^products/\\d+$";
    /**
     * Id given to the one extend-menu item; the click listener ignores itemId because no other
     * item is registered.
     */
    private static final int ITEM_HELP = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The parent's view is taken to be a LinearLayout. Its inputMenu is removed so only one
        // input bar is on screen.
        LinearLayout root = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        root.removeView(inputMenu);

        WSChatInputMenu menu = new WSChatInputMenu(getActivity());
        menu.init();
        menu.registerExtendMenuItem("常见问题", 0, ITEM_HELP,
                new EaseChatExtendMenu.EaseChatExtendMenuItemClickListener() {
                    @Override
                    public void onClick(int itemId, View view) {
                        // Uri.encode keeps the title a single percent-encoded path segment, the
                        // form route parameters are decoded from.
                        URLRouter.getInstance().open("ui/help/" + Uri.encode("帮助中心"));
                    }
                });
        menu.setChatInputMenuListener(new EaseChatInputMenu.ChatInputMenuListener() {
            @Override
            public void onSendMessage(String content) {
                sendTextMessage(content);
            }

            @Override
            public boolean onPressToSpeakBtnTouch(View v, MotionEvent event) {
                // Returns false, so press-to-speak touches are not consumed here.
                return false;
            }
        });
        // Appended as root's last child, full width and as tall as its content.
        root.addView(menu, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        // A fragment made without arguments has none, hence the null check.
        String autoMessage = getArguments() == null ? null : getArguments().getString("auto-msg");
        // Only on the first creation: a fragment restored with saved state does not send the
        // message again. A missing or empty value sends nothing.
        if (savedInstanceState == null && !TextUtils.isEmpty(autoMessage)) {
            sendTextMessage(autoMessage);
        }
        return root;
    }

    @Override
    protected EaseChatRow onCreateChatRow(EMMessage message, int position, BaseAdapter adapter) {
        // The instanceof check keeps non-text bodies, such as images, out of the regex test.
        if (message.getBody() instanceof TextMessageBody
                && ((TextMessageBody) message.getBody()).getMessage().matches(PRODUCT_MESSAGE_MATCH)) {
            return new WSChatRowProduct(getActivity(), message, position, adapter);
        }
        return null;
    }
}
