// Stand-in for BQMM's SDK entry point: binds the edit view, sticker keyboard and send button; its few stickers are drawn locally (no download).
package com.melink.bqmmsdk.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;

import com.melink.bqmmsdk.bean.Emoji;
import com.melink.bqmmsdk.ui.keyboard.BQMMKeyboard;
import com.melink.bqmmsdk.widget.BQMMEditView;
import com.melink.bqmmsdk.widget.BQMMSendButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BQMM {
    /** Code, name and colour of each sticker. */
    private static final String[][] STICKERS = {
            {"emo_smile", "微笑", "#FFC107"},
            {"emo_laugh", "大笑", "#FF9800"},
            {"emo_love", "爱心", "#E91E63"},
            {"emo_like", "点赞", "#4CAF50"},
            {"emo_clap", "鼓掌", "#2196F3"},
            {"emo_night", "晚安", "#673AB7"},
    };
    private static final int IMAGE_SIZE = 120;
    private static final int THUMB_SIZE = 60;

    private static final BQMM instance = new BQMM();

    private BQMMEditView editView;
    private BQMMKeyboard keyboard;
    private BQMMSendButton sendButton;
    private boolean sdkMode = true;
    private List<Emoji> emojis;

    private BQMM() {
    }

    public static BQMM getInstance() {
        return instance;
    }

    public void setEditView(BQMMEditView editView) {
        this.editView = editView;
    }

    public void setKeyboard(BQMMKeyboard keyboard) {
        this.keyboard = keyboard;
    }

    public void setSendButton(BQMMSendButton sendButton) {
        this.sendButton = sendButton;
    }

    /** true: stickers are sent on their own; false: they go with the edit view's text. Kept as given. */
    public void setBQMMSDKMode(boolean sdkMode) {
        this.sdkMode = sdkMode;
    }

    /** Fills the keyboard with the stickers; a tapped sticker goes into the edit view. */
    public void load() {
        if (keyboard == null) {
            return;
        }
        keyboard.setEmojis(getEmojis(keyboard.getContext()), new BQMMKeyboard.OnEmojiClickListener() {
            @Override
            public void onEmojiClick(Emoji emoji) {
                if (editView != null) {
                    editView.addEmoji(emoji);
                }
            }
        });
    }

    /** The stickers, their images written to the cache folder the first time. */
    public synchronized List<Emoji> getEmojis(Context context) {
        if (emojis == null) {
            File dir = new File(context.getApplicationContext().getCacheDir(), "bqmm");
            dir.mkdirs();
            List<Emoji> list = new ArrayList<Emoji>();
            for (String[] sticker : STICKERS) {
                int color = Color.parseColor(sticker[2]);
                File image = drawSticker(new File(dir, sticker[0] + ".png"), IMAGE_SIZE, color);
                File thumb = drawSticker(new File(dir, sticker[0] + "_thumb.png"), THUMB_SIZE, color);
                list.add(new Emoji(sticker[0], sticker[1], Uri.fromFile(image).toString(),
                        Uri.fromFile(thumb).toString(), image.getAbsolutePath(), thumb.getAbsolutePath()));
            }
            emojis = Collections.unmodifiableList(list);
        }
        return emojis;
    }

    /** The sticker with this code, or null when there is none. */
    public Emoji getEmoji(Context context, String emoCode) {
        for (Emoji emoji : getEmojis(context)) {
            if (emoji.getEmoCode().equals(emoCode)) {
                return emoji;
            }
        }
        return null;
    }

    /** A round sticker of one colour on a clear ground. */
    private static File drawSticker(File file, int size, int color) {
        if (!file.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            new Canvas(bitmap).drawCircle(size / 2f, size / 2f, size / 2f, paint);
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } catch (IOException e) {
                // an unwritten file shows as a missing image
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            bitmap.recycle();
        }
        return file;
    }
}
