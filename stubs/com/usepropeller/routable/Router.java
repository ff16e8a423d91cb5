// Stand-in for the Routable library's Router: maps URL formats with ":name" segments to callbacks and opens URLs through them.
package com.usepropeller.routable;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A format like "event/cart/update/:count" matches a URL with as many "/"-separated segments,
 * each fixed segment equal and each ":name" segment taken as it stands (no decoding) into the
 * map handed to the callback: "event/cart/update/3" gives {count=3}. One leading and one
 * trailing "/" are ignored. Formats are tried in the order they were first mapped; mapping a
 * format again replaces its callback.
 */
public class Router {

    /** Run when a URL matching its format is opened. */
    public interface RouterCallback {
        void run(Map<String, String> params);
    }

    /** Thrown by open() when no format matches the URL. */
    public static class RouteNotFoundException extends RuntimeException {
        public RouteNotFoundException(String message) {
            super(message);
        }
    }

    private static final Router sSharedRouter = new Router();

    private final Map<String, RouterCallback> mRoutes = new LinkedHashMap<String, RouterCallback>();
    private Context mContext;

    public static Router sharedRouter() {
        return sSharedRouter;
    }

    public synchronized void setContext(Context context) {
        mContext = context;
    }

    public synchronized void map(String format, RouterCallback callback) {
        mRoutes.put(trimSlashes(format), callback);
    }

    public void open(String url) {
        String[] given = trimSlashes(url).split("/", -1);
        RouterCallback callback = null;
        Map<String, String> params = null;
        synchronized (this) {
            for (Map.Entry<String, RouterCallback> route : mRoutes.entrySet()) {
                params = match(route.getKey().split("/", -1), given);
                if (params != null) {
                    callback = route.getValue();
                    break;
                }
            }
        }
        if (callback == null) {
            throw new RouteNotFoundException("No route found for url " + url);
        }
        callback.run(params);
    }

    /** Opens the URL outside the app, with whatever handles ACTION_VIEW for it. */
    public void openExternal(String url) {
        Context context;
        synchronized (this) {
            context = mContext;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** The ":name" values, or null when the segments do not match the format. */
    private static Map<String, String> match(String[] format, String[] given) {
        if (format.length != given.length) {
            return null;
        }
        Map<String, String> params = new HashMap<String, String>();
        for (int i = 0; i < format.length; i++) {
            if (format[i].startsWith(":")) {
                params.put(format[i].substring(1), given[i]);
            } else if (!format[i].equals(given[i])) {
                return null;
            }
        }
        return params;
    }

    /** Drops one leading and one trailing "/". */
    private static String trimSlashes(String url) {
        String trimmed = url.startsWith("/") ? url.substring(1) : url;
        return trimmed.endsWith("/") ? trimmed.substring(0, trimmed.length() - 1) : trimmed;
    }
}
