/*
 * Reports an app as installed when any of four APK paths under /data/app exists, built from the
 * package name with -1 or -2 suffixes in both directory and flat layouts.
 */
package com.zenvania.shellserver.utils;

import java.io.File;

public class AppUtils {
    public static boolean isAppInstalled(String pkgName) {
        // 检查 /data/app 下几种可能的安装路径
        final String path1 = String.format("/data/app/%s-1/base.apk", pkgName);
        final String path2 = String.format("/data/app/%s-2/base.apk", pkgName);
        final String path3 = String.format("/data/app/%s-1.apk", pkgName);
        final String path4 = String.format("/data/app/%s-2.apk", pkgName);
        File appFile1 = new File(path1);
        File appFile2 = new File(path2);
        File appFile3 = new File(path3);
        File appFile4 = new File(path4);
        // Install directories with any other name are not checked, so such an app reads as not
        // installed.
        return  appFile1.exists() || appFile2.exists() || appFile3.exists() || appFile4.exists();
    }
}
