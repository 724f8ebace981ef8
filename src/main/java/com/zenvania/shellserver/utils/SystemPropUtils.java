package com.zenvania.shellserver.utils;

public class SystemPropUtils {
    /**
     * The Android system property's value, "" when it cannot be read.
     */
    public static String getStrValueFromProp(String key) {
        try {
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : (String) value;
        } catch (Exception e) {
            LogTool.d("SystemPropUtils", e);
        }
        return "";
    }
}
