/*
 * initiate must run before any showMessage, since every path uses sContext and sHandler. Every
 * showMessage ends in a post to the main-looper handler, so show always runs on the UI thread. The
 * string overload first maps its type through typeOf. show cancels the toast still showing, then
 * builds a new one from message_layout with a background chosen by colorOf.
 */
package com.brirora.android.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brirora.android.R;

/**
 * Short messages at the top of the screen, coloured by type: 0 error, 1 warning, 2 success.
 * Callable from any thread; a new message replaces the one showing.
 */
public class MessageCenter {

    public static final int TYPE_ERROR = 0;
    public static final int TYPE_WARNING = 1;
    public static final int TYPE_SUCCESS = 2;

    private static Context sContext;
    private static Handler sHandler;
    /**
     * Read and replaced only inside show, so only on the main thread.
     */
    private static Toast sToast;

    public static void initiate(Context context) {
        sContext = context.getApplicationContext();
        sHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The string is looked up on the calling thread, before posting.
     */
    public static void showMessage(int type, int messageResId) {
        showMessage(type, sContext.getString(messageResId));
    }

    /** type is "error", "warning", "success" (or "message"), or the number of one of them. */
    public static void showMessage(String type, String message) {
        showMessage(typeOf(type), message);
    }

    public static void showMessage(final int type, final String message) {
        // Posted even when called on the main thread, so the message appears on a later loop pass,
        // not during this call.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                show(type, message);
            }
        });
    }

    private static void show(int type, String message) {
        // Cancelled so a burst of messages does not queue up one after another.
        if (sToast != null) {
            sToast.cancel();
        }
        View view = LayoutInflater.from(sContext).inflate(R.layout.message_layout, null);
        view.findViewById(R.id.message_layout_root_container)
                .setBackgroundColor(sContext.getResources().getColor(colorOf(type)));
        ((TextView) view.findViewById(R.id.message_layout_msg_text)).setText(message);

        sToast = new Toast(sContext);
        sToast.setView(view);
        sToast.setDuration(Toast.LENGTH_SHORT);
        // Pinned to the top and stretched across the screen's width, with no offset.
        sToast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        sToast.show();
    }

    /**
     * Any number other than 0 or 1, such as 7, gets the success colour.
     */
    private static int colorOf(int type) {
        switch (type) {
            case TYPE_ERROR:
                return R.color.message_bg_error;
            case TYPE_WARNING:
                return R.color.message_bg_warning;
            default:
                return R.color.message_bg_success;
        }
    }

    private static int typeOf(String type) {
        // Matching ignores case: "failed" also counts as an error, and "message" counts as
        // success.
        if ("error".equalsIgnoreCase(type) || "failed".equalsIgnoreCase(type)) {
            return TYPE_ERROR;
        } else if ("success".equalsIgnoreCase(type) || "message".equalsIgnoreCase(type)) {
            return TYPE_SUCCESS;
        } else if ("warning".equalsIgnoreCase(type)) {
            return TYPE_WARNING;
        }
        try {
            // A number is taken as it stands: "1" gives warning, "5" gives 5, shown in the success
            // colour. Text that is not a number, and null, end as warning.
            return Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return TYPE_WARNING;
        }
    }
}
