/*
 * Finds the device's CPU ABI string by scanning /system/build.prop for the first line that
 * mentions ro.product.cpu.abi. If none is found or the file cannot be read, it falls back to
 * SystemPropUtils. The isARM64, isARM and isX86 checks test substrings of that result, and each
 * check reads the file again. A device named gpdroidp counts as both ARM and x86.
 */
package com.zenvania.shellserver.utils;

import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileReader;

public class SSDeviceUtils {

    private static final String TAG = "SSDeviceUtils";

    /**
     * 获取系统cpu值
     * 比如   arm64-v8a armeabi-v7a armeabi x86 x86_64
     */
    public static String getCpuAbi() {
        FileReader fr = null;
        BufferedReader reader = null;
        String cpuabi = "";
        try {
            fr = new FileReader("/system/build.prop");
            reader = new BufferedReader(fr, 2048);
            String line;
            while ((line = reader.readLine()) != null) {
                // A substring match, so longer keys that start with ro.product.cpu.abi also match
                // if they come first. The first matching line wins.
                if (line.contains("ro.product.cpu.abi")) {
                    String[] cpuInfos = line.split("=", 2);
                    if (cpuInfos.length == 2) {
                        // The text after the first '=' is lowercased, so
                        // ro.product.cpu.abi=arm64-v8a gives arm64-v8a.
                        cpuabi =  line.split("=")[1].toLowerCase();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // If the file could not be opened, fr and reader are still null. The
                // NullPointerException from each close lands in its catch and is printed.
                fr.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Empty when the file was unreadable or no line had a value after '='.
        if(TextUtils.isEmpty(cpuabi)){
            cpuabi  = SystemPropUtils.getStrValueFromProp("ro.product.cpu.abi");
            LogTool.i(TAG, "get cpu value from prop = %s", cpuabi);
        }
        return cpuabi;
    }

    /**
     * 判断是否是arm64位设备
     */
    public static boolean isARM64Cpu(){
        // True for values such as arm64-v8a; armeabi-v7a gives false.
        return getCpuAbi().contains("arm64");
    }

    /**
     * 判断是否是arm设备
     */
    public static boolean isARMCpu(){
        // gpdroid 特殊
        return Build.DEVICE.equals("gpdroidp") || getCpuAbi().contains("arm") ;
    }

    /**
     * 判断是否是x86设备
     */
    public static boolean isX86Cpu(){
        // gpdroid 特殊
        return Build.DEVICE.equals("gpdroidp") || getCpuAbi().contains("x86") ;
    }
}
