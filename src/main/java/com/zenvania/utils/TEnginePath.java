package com.zenvania.utils;

/**
 * Keeps the package name the engine runs for.
 */
public class TEnginePath {
    private static String sPackageName = "";

    public static void setPackageName(String packageName) {
        sPackageName = packageName;
    }
}
