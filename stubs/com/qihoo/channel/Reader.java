// Stand-in for the Qihoo channel Reader: reads the install referer of the package; here there is none, so it answers "".
package com.qihoo.channel;

import android.content.Context;

public class Reader {
    private static String channel = "";

    private Reader() {
    }

    /** The channel referer written into the installed package, or "" when there is none. */
    public static String a(Context context) {
        return channel;
    }

    /** Sets the referer the next reads answer (for tests); null means none. */
    public static void setChannel(String referer) {
        channel = referer == null ? "" : referer;
    }
}
