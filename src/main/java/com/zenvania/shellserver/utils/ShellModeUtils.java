/*
 * Converts between shell mode names and integer codes: shell is 1, root 2, system 3, shell_server
 * 5. Code 0 maps back to root_old, but no name produces 0, and 4 has no name.
 */
package com.zenvania.shellserver.utils;

import android.text.TextUtils;

public class ShellModeUtils {
    public static int getModeByName(String modeName) {
        // 1 = shell
        int mode = 1;
        // 初始化安卓shell模式方式
        if (!TextUtils.isEmpty(modeName)) {
            if (modeName.equals("shell")) {
                mode = 1;
            } else if (modeName.equals("root")) {
                mode = 2;
            } else if (modeName.equals("system")) {
                mode = 3;
            } else if (modeName.equals("shell_server")) {
                mode = 5;
            }
        }
        return mode;
    }

    public static String getModeName(int mode) {
        // Codes with no case, such as 4 or -1, return unknown.
        String modeName = "unknown";
        switch (mode) {
            case 1:
                modeName = "shell";
                break;
            case 2:
                modeName = "root";
                break;

            case 0:
                modeName = "root_old";
                break;
            case 3:
                modeName = "system";
                break;

            case 5:
                modeName = "shell_server";
                break;
        }
        return modeName;
    }
}
