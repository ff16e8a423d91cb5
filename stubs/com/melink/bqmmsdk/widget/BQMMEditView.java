// Stand-in for BQMM's BQMMEditView: an edit text that keeps the stickers put into it and shows each as its name in brackets.
package com.melink.bqmmsdk.widget;

import android.content.Context;
import android.text.Editable;
import android.util.AttributeSet;
import android.widget.EditText;

import com.melink.bqmmsdk.bean.Emoji;

import java.util.ArrayList;
import java.util.List;

public class BQMMEditView extends EditText {
    private final List<Emoji> emojis = new ArrayList<Emoji>();
    private int faceType;
    private float faceSize;

    public BQMMEditView(Context context) {
        super(context);
    }

    public BQMMEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BQMMEditView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Size (in dp) stickers of the given type are shown at; kept as given. */
    public void setBQMMEditViewFaceSize(int type, float size) {
        faceType = type;
        faceSize = size;
    }

    /** The stickers put in, oldest first. */
    public List<Emoji> getmEmojilist() {
        return new ArrayList<Emoji>(emojis);
    }

    /** Puts a sticker at the end; the text watchers see the list already holding it. */
    public void addEmoji(Emoji emoji) {
        if (emoji == null) {
            return;
        }
        emojis.add(emoji);
        append(label(emoji));
    }

    /** Takes out the last sticker and its text. */
    public void deleteEmoji() {
        if (emojis.isEmpty()) {
            return;
        }
        Emoji last = emojis.remove(emojis.size() - 1);
        Editable text = getText();
        String label = label(last);
        int at = text.toString().lastIndexOf(label);
        if (at >= 0) {
            text.delete(at, at + label.length());
        } else {
            // the text no longer holds the label: still tell the watchers the list changed
            setText(text);
        }
    }

    private static String label(Emoji emoji) {
        return "[" + emoji.getEmoText() + "]";
    }
}
