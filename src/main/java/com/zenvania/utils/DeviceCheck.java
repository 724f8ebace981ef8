/*
 * Probes the running device: it reads the CPU ABI from the system build properties, checks whether
 * an su binary is executable at fixed paths, and matches two device properties against fixed
 * substrings. Each check rereads its source on every call. If the file cannot be read, the check
 * answers false or an empty string.
 */
package com.zenvania.utils;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.util.Properties;

public class DeviceCheck {

    private static final String TAG = "DeviceCheck";

    private static boolean _canRun(String path) {
        return new File(path).canExecute();
    }

    /**
     * Returns the lowercased value after '=' on the first matching line of /system/build.prop; for
     * example "ro.product.cpu.abi=arm64-v8a" gives "arm64-v8a". It returns "" when no line matches
     * or reading fails.
     */
    public static String getCpuAbi() {
        String prop = "";
        FileReader fr = null;
        BufferedReader br = null;
        try {
            fr = new FileReader("/system/build.prop");
            br = new BufferedReader(fr, 2 * 1024);
            String line;
            do {
                line = br.readLine();
                if (line == null) return prop;
            } while (!line.contains("ro.product.cpu.abi") || line.split("=", 2).length != 2);
            prop = line.split("=")[1].toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                br.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return prop;
    }

    /**
     * 判断设备是否装有ROOT
     */
    public static boolean isRooted() {
        // Stops at the first path that exists and is executable by this process; a missing file
        // counts as not executable.
        return _canRun("/system/bin/su") || _canRun("/system/xbin/su") || _canRun("/system/sbin/su") || _canRun("/su/bin/su")
                || _canRun("/sbin/su") || _canRun("/bin/su");
    }

    /**
     * 判断是否是ARM64的CPU
     */
    public static boolean isARM64Cpu() {
        return getCpuAbi().contains("arm64");
    }


    /**
     * 判断是否是ARM的CPU
     */
    public static boolean isARMCpu() {
        // This is also true for 64-bit ARM values such as "arm64-v8a", because they contain "arm".
        return getCpuAbi().contains("arm");
    }

    /**
     * 判断是否是x86的CPU
     */
    public static boolean isX86Cpu() {
        return getCpuAbi().contains("x86");
    }

    public static boolean isGPDroid() {
        return Build.DEVICE.contains("gpdroid");
    }


    public static boolean isOppoSystem() {
        boolean oppo = false;
        FileInputStream in = null;
        try {
            Properties properties = new Properties();
            in = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
            properties.load(in);
            String manu = properties.getProperty("ro.product.manufacturer", "");
            String brand = properties.getProperty("ro.product.brand", "");
            // The manufacturer is checked before the brand, and each is lowercased first. A
            // missing key defaults to "" and does not match.
            if (!TextUtils.isEmpty(manu) && manu.toLowerCase().contains("oppo")) {
                oppo = true;
            } else if (!TextUtils.isEmpty(brand) && brand.toLowerCase().contains("oppo")) {
                oppo = true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            FileUtils.close(in);
        }
        return oppo;
    }
}
