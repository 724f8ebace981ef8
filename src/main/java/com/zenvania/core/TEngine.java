/*
 * Wraps a native engine object, held as a long handle, behind Java factory and instance methods.
 * Every `createInstance` overload returns null unless `TEngineEnv.init` has succeeded; it also
 * returns null when the native create call yields 0, catching the constructor's exception.
 * Instance methods pass `mObject` to a matching native call. `init` and `playScript` accept either
 * a `TEngineCallback` or a `Handler.Callback`, which is wrapped in a `MessageCallbackBridge`.
 * `callback.init()` is always called before the callback reaches native code, so that its own
 * native peer exists.
 */
package com.zenvania.core;

import android.os.Handler;

public final class TEngine {
    /**
     * Native handle, nonzero for any constructed instance because each constructor throws on 0;
     * `finalize` releases it once and zeroes it.
     */
    private long mObject;
    /**
     * Refers to the callback passed to `playScript` only while `nativePlayScript` runs, so this
     * instance keeps it reachable for that call; it is null otherwise.
     */
    private TEngineCallback mTmpPlayCallback;

    private native static long nativeCreateObject1(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, int scriptType, String scriptExtraInfo);
    private native static long nativeCreateObject2(String scriptPath);
    private native static long nativeCreateObject3(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, String scriptExtraInfo, int scriptType);
    private native static void nativeReleaseObject(long object);

    private native static boolean nativeInit(long object, TEngineCallback callback);
    private native static boolean nativeIsInit(long object);
    private native static boolean nativeIsRunning(long object);
    private native static int nativePlayScript(long object, TEngineCallback callback);
    private native static int nativeStopScript(long object);

    private native static void nativeFeedBackMessage(int height, int msgNumber, String msgValue, byte[] id, long idLength, String savePath, int returnType);
    private native static boolean nativeDeleteScript1(String scritPath);
    private native static boolean nativeDeleteScript2(String scritPath, String scritName);

    private native static int nativeGetVersionCode();
    private native static String nativeGetVersion();
    
    /**
     * The zero check plus reset makes a second `finalize` pass skip `nativeReleaseObject` instead
     * of releasing the same handle twice.
     */
    protected void finalize() throws Throwable {
        if( mObject != 0 ) {
            nativeReleaseObject(mObject);
            mObject = 0;
        }
        super.finalize();
    }

    /**
     * Each constructor treats a 0 handle as failure and throws, so no instance exists without a
     * native object.
     */
    private TEngine(String scriptPath) throws RuntimeException {
        mObject = nativeCreateObject2(scriptPath);
        if( 0 == mObject ) {
            throw new RuntimeException("TEngine instance created fails.");
        }
    }

    private TEngine(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, int scriptType, String scriptExtraInfo) throws RuntimeException {
        mObject = nativeCreateObject1(scriptBuf, scriptLen, scriptPath, scriptName, scriptType, scriptExtraInfo);
        if( 0 == mObject ) {
            throw new RuntimeException("TEngine instance created fails.");
        }
    }

    private TEngine(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, String scriptExtraInfo, int scriptType) throws RuntimeException {
        mObject = nativeCreateObject3(scriptBuf, scriptLen, scriptPath, scriptName, scriptExtraInfo, scriptType);
        if( 0 == mObject ) {
            throw new RuntimeException("TEngine instance created fails.");
        }
    }

    public static String getVersion() {
        return nativeGetVersion();
    }

    public static int getVersionCode() {
        return nativeGetVersionCode();
    }

    /**
     * Callers must check for null: it comes back both before environment init and when native
     * creation fails, with the exception swallowed.
     */
    public static TEngine createInstance(String scriptPath) {
        if( !TEngineEnv.isInit() ) {
            return null;
        }

        try {
            return new TEngine(scriptPath);
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * Same as the six-argument overload with a null `scriptExtraInfo`.
     */
    public static TEngine createInstance(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, int scriptType) {
        return createInstance(scriptBuf, scriptLen, scriptPath, scriptName, scriptType, null);
    }
    
    public static TEngine createInstance(byte[] scriptBuf, long scriptLen, String scriptPath, String scriptName, int scriptType, String scriptExtraInfo) {
        if( !TEngineEnv.isInit() ) {
            return null;
        }

        try {
            return new TEngine(scriptBuf, scriptLen, scriptPath, scriptName, scriptType, scriptExtraInfo);
        } catch (RuntimeException e) {
        }
        return null;
    }

    /**
     * The arguments are passed positionally to the constructor that uses `nativeCreateObject3`,
     * with the same env check and null-on-failure handling as the other overloads.
     */
    public static TEngine createInstance(byte[] id, long idLength, String savePath, String key, String value, int returnValue) {
        if( !TEngineEnv.isInit() ) {
            return null;
        }

        try {
            return new TEngine(id, idLength, savePath, key, value, returnValue);
        } catch (RuntimeException e) {
        }
        return null;
    }

    public static void feedBackMessage(int height, int msgNumber, String msgValue, byte[] id, long idLength, String savePath, int returnType) {
        nativeFeedBackMessage(height, msgNumber, msgValue, id, idLength, savePath, returnType);
    }

    public static boolean deleteScript(String scritPath) {
        return nativeDeleteScript1(scritPath);
    }

    public static boolean deleteScript(String id, String savePath) {
        return nativeDeleteScript2(id, savePath);
    }

    /**
     * A new bridge is built on each call, so every `init` hands native code a distinct callback
     * object.
     */
    public boolean init(Handler.Callback callback) {
        TEngineCallback.MessageCallbackBridge bridge = new TEngineCallback.MessageCallbackBridge(callback);
        return init(bridge);
    }

    /**
     * The assert only runs when assertions are enabled; otherwise a null callback fails with a
     * `NullPointerException` at `callback.init()`.
     */
    public boolean init(TEngineCallback callback) {
        assert callback != null;

        // Creates the callback's native peer, if it has none yet, before native code receives it.
        callback.init();
        return nativeInit(mObject, callback);
    }

    public boolean isInit() {
        return nativeIsInit(mObject);
    }

    public boolean isRunning() {
        return nativeIsRunning(mObject);
    }

    public int playScript(Handler.Callback callback) {
        TEngineCallback.MessageCallbackBridge bridge = new TEngineCallback.MessageCallbackBridge(callback);
        return playScript(bridge);
    }

    /**
     * The result is whatever `nativePlayScript` returns; the field is set before the call and
     * cleared right after it.
     */
    public int playScript(TEngineCallback callback) {
        callback.init();
        mTmpPlayCallback = callback;

        int result = nativePlayScript( mObject, mTmpPlayCallback );

        mTmpPlayCallback = null;

        return result;
    }

    /**
     * Forwards the native return code unchanged.
     */
    public int stopScript() {
        return nativeStopScript(mObject);
    }
}
