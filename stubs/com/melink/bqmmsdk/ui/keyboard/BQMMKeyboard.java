// Stand-in for BQMM's BQMMKeyboard: a sticker keyboard showing a few stickers in rows; tapping one hands it to the listener. Starts hidden.
package com.melink.bqmmsdk.ui.keyboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melink.bqmmsdk.bean.Emoji;

import java.util.List;

public class BQMMKeyboard extends LinearLayout {
    private static final int COLUMNS = 4;

    /** Told which sticker was tapped. */
    public interface OnEmojiClickListener {
        void onEmojiClick(Emoji emoji);
    }

    public BQMMKeyboard(Context context) {
        super(context);
        init();
    }

    public BQMMKeyboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BQMMKeyboard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        setVisibility(GONE);
    }

    /** Shows the stickers, COLUMNS to a row. */
    public void setEmojis(List<Emoji> emojis, final OnEmojiClickListener listener) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout row = null;
        for (int i = 0; i < emojis.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
            final Emoji emoji = emojis.get(i);
            TextView cell = new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            cell.setPadding(padding, padding, padding, padding);
            cell.setTextColor(Color.rgb(0x33, 0x33, 0x33));
            // The cell shows only the sticker's name as text, while the BQMM SDK's keyboard shows
            // sticker images.
            cell.setText(emoji.getEmoText());
            cell.setTag(emoji.getEmoCode());
            cell.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onEmojiClick(emoji);
                    }
                }
            });
            row.addView(cell, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    public void showKeyboard() {
        setVisibility(VISIBLE);
    }

    public void hideKeyboard() {
        setVisibility(GONE);
    }

    public boolean isKeyboardVisible() {
        return getVisibility() == VISIBLE;
    }
}
