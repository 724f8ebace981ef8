/*
 * Keeps one receiver per listener in a static map and registers it on the application context for
 * configuration-change broadcasts. Each receiver remembers the orientation it saw when created or
 * at the last change. It calls its listener only when a broadcast brings a different orientation,
 * so other configuration changes do not fire it. unregister removes the listener's receiver from
 * the map and unregisters it, and does nothing for a listener it never saw.
 */
package com.zenvania.apputils.ingame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Watches configuration changes for one listener and calls it when the screen orientation
 * differs from the one last seen.
 */
public class ScreenRotateReceiver extends BroadcastReceiver {
    public interface ScreenRotateListener {
        void onScreenRotate(Context context);
    }

    private static final Map<ScreenRotateListener, ScreenRotateReceiver> sReceivers = new ConcurrentHashMap<>();

    private final Context mContext;
    private final ScreenRotateListener mListener;
    private int mOrientation;

    private ScreenRotateReceiver(Context context, ScreenRotateListener listener) {
        mContext = context;
        mListener = listener;
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public static void register(Context context, ScreenRotateListener listener) {
        ScreenRotateReceiver receiver = new ScreenRotateReceiver(context.getApplicationContext(), listener);
        // putIfAbsent makes a second register of the same listener do nothing, so no receiver is
        // registered twice; the new receiver built for it is just dropped.
        if (sReceivers.putIfAbsent(listener, receiver) == null) {
            receiver.mContext.registerReceiver(receiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    public static void unregister(ScreenRotateListener listener) {
        ScreenRotateReceiver receiver = sReceivers.remove(listener);
        if (receiver != null) {
            receiver.mContext.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation != mOrientation) {
            mOrientation = orientation;
            mListener.onScreenRotate(context);
        }
    }
}
