package com.zenvania.jni;

import com.zenvania.apputils.ContextFinder;

import java.io.File;

public class JNIHelper {
    /**
     * The engine's temporary directory inside the application's cache directory, made where
     * missing.
     */
    public static String getTempDir() {
        File dir = new File(ContextFinder.getApplication().getCacheDir(), "tengine_tmp");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
