/*
 * Keeps no copy in memory. Each read parses the whole file again, and each write loads it, sets
 * one key and writes the whole object back.
 */
package com.zenvania.apputils;

import android.content.Context;

import com.zenvania.utils.FileUtils;

import org.json.JSONObject;

import java.io.File;

/**
 * Boolean flags kept as one JSON object in a file in the application's files directory.
 */
public class JsonSpCenter {
    private static final String FILE_NAME = "json_sp_center.json";

    private final File mFile;

    public JsonSpCenter(Context context) {
        mFile = new File(context.getFilesDir(), FILE_NAME);
    }

    private JSONObject load() {
        try {
            if (mFile.exists()) {
                // A missing or unparsable file gives an empty object, so reads return their
                // defaults and the next write starts the file afresh.
                return new JSONObject(FileUtils.readFile(mFile.getPath(), "utf-8").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    /**
     * Synchronized so that two writers cannot both load the old object, with one write then losing
     * the other's key.
     */
    public synchronized void putBoolean(String key, boolean value) {
        try {
            JSONObject json = load();
            json.put(key, value);
            FileUtils.writeFile(mFile.getPath(), json.toString(), false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean getBoolean(String key, boolean defValue) {
        return load().optBoolean(key, defValue);
    }
}
