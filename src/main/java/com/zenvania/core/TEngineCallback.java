/*
 * Base for callbacks that native code invokes, each holding a native peer handle. `init` creates
 * that peer lazily and only once, and `finalize` releases it. `MessageCallbackBridge` adapts
 * `OnCallback` to an Android `Handler.Callback` by passing the three values in a `Bundle`.
 */
package com.zenvania.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

public abstract class TEngineCallback implements ITEngineCallback {
    private long mObject;

    private native static void nativeReleaseObject(long object);
    private native static long nativeCreateObject(TEngineCallback callback);
    
    /**
     * Catching `Throwable` around the release keeps a native failure from skipping the reset and
     * `super.finalize()`.
     */
    protected void finalize() throws Throwable {
        if( mObject != 0 ) {
            try {
                nativeReleaseObject(mObject);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            mObject = 0;
        }
        
        super.finalize();
    }

    /**
     * Repeated calls keep the first peer, because a handle is only created while `mObject` is 0.
     */
    public void init() {
        if( mObject == 0 ) {
            mObject = nativeCreateObject(this);
        }
    }

    public static class MessageCallbackBridge extends TEngineCallback {
        private Handler.Callback mCallback;

        public MessageCallbackBridge(Handler.Callback callback) {
            mCallback = callback;
        }

        /**
         * Calls the handler synchronously with keys "event", "arg1" and "arg2". The `Message` is
         * recycled right after, so a handler must not keep it. The method returns 0 whatever the
         * handler returns.
         */
        public int OnCallback(int event, int arg1, String arg2) {
            Message msg = Message.obtain();
            Bundle param = new Bundle();
            param.putInt("event", event);
            param.putInt("arg1", arg1);
            param.putString("arg2", arg2);
            msg.setData(param);

            mCallback.handleMessage(msg);
            msg.recycle();
            
            return 0;
        }
    }
}
