package com.zenvania.apputils.ingame.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Watches configuration changes and calls each registered listener when the screen orientation
 * differs from the one last seen.
 */
public class ScreenRotateReceiver extends BroadcastReceiver {
    public interface ScreenRotateListener {
        void onScreenRotate(Context context);
    }

    private static final CopyOnWriteArrayList<ScreenRotateListener> sListeners = new CopyOnWriteArrayList<>();
    private static ScreenRotateReceiver sReceiver;
    private static Context sContext;

    private int mOrientation;

    private ScreenRotateReceiver(Context context) {
        mOrientation = context.getResources().getConfiguration().orientation;
    }

    public static synchronized void register(Context context, ScreenRotateListener listener) {
        sListeners.add(listener);
        if (sReceiver == null) {
            sContext = context.getApplicationContext();
            sReceiver = new ScreenRotateReceiver(sContext);
            sContext.registerReceiver(sReceiver, new IntentFilter(Intent.ACTION_CONFIGURATION_CHANGED));
        }
    }

    public static synchronized void unregister(ScreenRotateListener listener) {
        sListeners.remove(listener);
        if (sListeners.isEmpty() && sReceiver != null) {
            sContext.unregisterReceiver(sReceiver);
            sReceiver = null;
            sContext = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int orientation = context.getResources().getConfiguration().orientation;
        if (orientation == mOrientation) {
            return;
        }
        mOrientation = orientation;
        for (ScreenRotateListener listener : sListeners) {
            listener.onScreenRotate(context);
        }
    }
}
