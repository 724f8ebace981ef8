/*
 * Holds the process-wide engine setup flag that `TEngine` factories check. `init` takes the
 * "pkgName" entry from `params`, loads the engine library, records the package name and prepares
 * the temp directory before calling `nativeEnvInit`. The flag becomes true only when that native
 * call returns `DEVICE_STATE_NO_ERROR`.
 */
package com.zenvania.core;

import com.zenvania.jni.JNIHelper;
import com.zenvania.utils.EngineLoader;
import com.zenvania.utils.TEnginePath;

import java.util.Map;

public class TEngineEnv {
    public static final int DEVICE_STATE_NO_ROOTR = -1;
    public static final int DEVICE_STATE_CREATE_ERROR = -2;
    public static final int DEVICE_STATE_NO_ERROR = 0;

    /**
     * Carries a device state code and an info string; `create` is a static shortcut for the
     * constructor.
     */
    public final static class TEngineEnvInitException extends Exception {
        private static final long serialVersionUID = 1L;

        private int mDeviceSate;
        private String mInfo;

        public TEngineEnvInitException(int deviceSate, String info) {
            mDeviceSate = deviceSate;
            mInfo = info;
        }

        public static TEngineEnvInitException create(int deviceSate, String info) {
            return new TEngineEnvInitException(deviceSate, info);
        }

        public int getDeviceState() {
            return mDeviceSate;
        }

        public String getInfo() {
            return mInfo;
        }
    }

    /**
     * Set on every `init` call, so a later failed `init` clears an earlier success.
     */
    private static boolean s_isInit = false;

    private native static int nativeEnvInit(Map<String, String> params);

    public static boolean init(Map<String, String> params) throws TEngineEnvInitException {
        // A null `params` throws a `NullPointerException` here; a missing key yields a null
        // package name for the next two calls.
        String packageName = params.get("pkgName");
        EngineLoader.loadEngineSo(packageName);
        TEnginePath.setPackageName(packageName);
        JNIHelper.getTempDir();
        int code = nativeEnvInit(params);
        // Only code 0 counts as success; for example, -1 or -2 leaves the flag false.
        s_isInit = (code == DEVICE_STATE_NO_ERROR);
        return s_isInit;
    }

    public static boolean isInit() {
        return s_isInit;
    }

}
