package com.zenvania.apputils;

import android.app.Application;

/**
 * Finds the running process's Application without a Context handed in.
 */
public final class ContextFinder {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
