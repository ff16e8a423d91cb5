// Stand-in for the NetworkConnectivityListener helper: listens for connectivity broadcasts and tells the registered handlers.
package com.joan.pruebas;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;

import java.util.HashMap;
import java.util.Map;

/**
 * Between {@link #startListening} and {@link #stopListening} every CONNECTIVITY_ACTION broadcast
 * updates {@link #getState()} and sends each registered handler its message code. The state is
 * UNKNOWN until the first broadcast.
 */
public class NetworkConnectivityListener {

    public enum State {
        UNKNOWN,
        CONNECTED,
        NOT_CONNECTED
    }

    private final Map<Handler, Integer> mHandlers = new HashMap<Handler, Integer>();
    private Context mContext;
    private State mState = State.UNKNOWN;
    private boolean mListening;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || !mListening) {
                return;
            }
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
            mState = noConnectivity ? State.NOT_CONNECTED : State.CONNECTED;
            for (Map.Entry<Handler, Integer> entry : mHandlers.entrySet()) {
                entry.getKey().sendMessage(entry.getKey().obtainMessage(entry.getValue()));
            }
        }
    };

    public synchronized void startListening(Context context) {
        if (!mListening) {
            mContext = context;
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            mListening = true;
        }
    }

    public synchronized void stopListening() {
        if (mListening) {
            mContext.unregisterReceiver(mReceiver);
            mContext = null;
            mListening = false;
        }
    }

    /** The handler is sent a message with code what on every connectivity change. */
    public void registerHandler(Handler target, int what) {
        mHandlers.put(target, what);
    }

    public void unregisterHandler(Handler target) {
        mHandlers.remove(target);
    }

    public State getState() {
        return mState;
    }
}
