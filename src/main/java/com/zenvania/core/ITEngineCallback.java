package com.zenvania.core;

/**
 * What the native engine calls back while it runs a script.
 */
public interface ITEngineCallback {
    int OnCallback(int event, int arg1, String arg2);
}
