package com.zenvania.utils;

import android.util.Log;

/**
 * Plain logcat output for the app-side classes; messages are logged as given, never formatted.
 */
public class LogTool {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, Throwable e) {
        Log.w(tag, e);
    }
}
