package com.zenvania.utils;

/**
 * Loads the native engine library, libtengine.
 */
public class EngineLoader {
    public static void loadEngineSo(String pkgName) {
        System.loadLibrary("tengine");
    }
}
