/*
 * Builds the input bar at inflate time by adding a plus button on the left and a send button on
 * the right, then placing the inflated et_sendmessage field between them. Clicks on the two
 * buttons and on the field go to the inherited listener. Emoji input inserts at the cursor, and
 * emoji delete removes the character before it.
 */
package com.brirora.android.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.easemob.easeui.widget.EaseChatPrimaryMenuBase;
import com.brirora.android.R;

/**
 * The chat input bar: the message field of the layout (et_sendmessage) between a "+" button that
 * opens the extend menu and a send button.
 */
public class WSChatPrimaryMenu extends EaseChatPrimaryMenuBase {

    private EditText mEditText;

    public WSChatPrimaryMenu(Context context) {
        super(context);
    }

    public WSChatPrimaryMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The field must exist in the inflated layout, because its LayoutParams are cast and given
        // rules below.
        mEditText = (EditText) findViewById(R.id.et_sendmessage);

        Button moreButton = new Button(getContext());
        // Generated ids let the field's RIGHT_OF and LEFT_OF rules refer to buttons made in code.
        moreButton.setId(View.generateViewId());
        moreButton.setText("+");
        LayoutParams moreParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        moreParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(moreButton, moreParams);

        Button sendButton = new Button(getContext());
        sendButton.setId(View.generateViewId());
        sendButton.setText("发送");
        LayoutParams sendParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        sendParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        sendParams.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(sendButton, sendParams);

        // The rules are added to the field's own params so its other layout attributes stay.
        // setLayoutParams then applies the change.
        LayoutParams editParams = (LayoutParams) mEditText.getLayoutParams();
        editParams.addRule(RelativeLayout.RIGHT_OF, moreButton.getId());
        editParams.addRule(RelativeLayout.LEFT_OF, sendButton.getId());
        mEditText.setLayoutParams(editParams);

        moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // listener is inherited and may be null, so every click handler checks it.
                if (listener != null) {
                    listener.onToggleExtendClicked();
                }
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = mEditText.getText().toString();
                // Whitespace-only text is neither sent nor cleared. Otherwise the field is cleared
                // and the untrimmed text goes out, so "  hi " is sent as "  hi ".
                if (!TextUtils.isEmpty(content.trim()) && listener != null) {
                    mEditText.setText("");
                    listener.onSendBtnClicked(content);
                }
            }
        });
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onEditTextClicked();
                }
            }
        });
    }

    @Override
    public void onEmojiconInputEvent(CharSequence emojiContent) {
        // getSelectionStart is -1 when the field has no cursor, and taking the max with 0 inserts
        // at the start instead.
        int start = Math.max(mEditText.getSelectionStart(), 0);
        mEditText.getText().insert(start, emojiContent);
    }

    @Override
    public void onEmojiconDeleteEvent() {
        Editable text = mEditText.getText();
        int end = mEditText.getSelectionStart();
        // With no cursor (-1) or the cursor at 0, nothing is deleted. For "a" followed by a
        // two-char emoji (length 3) with the cursor at 3, chars 1 to 3 are removed; with the
        // cursor at 1, only "a" is.
        if (end > 0) {
            // a surrogate pair (most emoji) is one character on screen
            int start = end >= 2 && Character.isLowSurrogate(text.charAt(end - 1))
                    && Character.isHighSurrogate(text.charAt(end - 2)) ? end - 2 : end - 1;
            text.delete(start, end);
        }
    }

    /**
     * Nothing needs resetting when the extend menu hides.
     */
    @Override
    public void onExtendMenuContainerHide() {
    }
}
