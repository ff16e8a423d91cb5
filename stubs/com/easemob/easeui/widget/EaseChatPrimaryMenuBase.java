// Stand-in for EaseUI's EaseChatPrimaryMenuBase: base of the chat input bar (text field and toggles), reporting to its listener.
package com.easemob.easeui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

public abstract class EaseChatPrimaryMenuBase extends RelativeLayout {

    public interface EaseChatPrimaryMenuListener {
        void onSendBtnClicked(String content);

        void onToggleVoiceBtnClicked();

        void onToggleExtendClicked();

        void onToggleEmojiconClicked();

        void onEditTextClicked();

        boolean onPressToSpeakBtnTouch(View v, MotionEvent event);
    }

    protected EaseChatPrimaryMenuListener listener;
    protected InputMethodManager inputManager;

    public EaseChatPrimaryMenuBase(Context context) {
        super(context);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EaseChatPrimaryMenuBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setChatPrimaryMenuListener(EaseChatPrimaryMenuListener listener) {
        this.listener = listener;
    }

    public void hideKeyboard() {
        if (inputManager != null && getWindowToken() != null) {
            inputManager.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /** Inserts an emoji picked in the emoji menu. */
    public abstract void onEmojiconInputEvent(CharSequence emojiContent);

    /** Deletes the character before the cursor, for the emoji menu's delete key. */
    public abstract void onEmojiconDeleteEvent();

    /** The extend/emoji panel below the bar was hidden. */
    public abstract void onExtendMenuContainerHide();
}
