package com.brirora.android.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.easemob.easeui.widget.EaseChatExtendMenu;

/**
 * The row of extra chat actions under the input bar (see WSChatInputMenu): items registered with
 * registerMenuItem, laid out by init.
 */
public class WSChatExtendMenu extends EaseChatExtendMenu {

    public WSChatExtendMenu(Context context) {
        super(context);
    }

    public WSChatExtendMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
