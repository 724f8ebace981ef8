/*
 * getInstantce keeps one loader and replaces it when the caller's application context is a
 * different object. Assets are decoded from NAME.png. The cached variants hold one bitmap per name
 * in a map guarded by the instance lock and wrap it in a new BitmapDrawable on each call. Each
 * network fetch runs on its own new thread, which also calls the listener.
 */
package com.zenvania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Loads the library's images: drawables from assets/NAME.png, rounded backgrounds, and bitmaps
 * downloaded over http(s).
 */
public class ImageLoader {
    public interface OnImageLoadListener {
        void OnLoadImageSuccess(Bitmap bitmap);

        void OnLoadImageFail();
    }

    private static ImageLoader sInstance;

    private final Context mContext;
    private final HashMap<String, Bitmap> mCache = new HashMap<String, Bitmap>();

    private ImageLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized ImageLoader getInstantce(Context context) {
        // Application contexts are compared by identity, so a different Application object gets a
        // new loader with an empty cache.
        if (sInstance == null || sInstance.mContext != context.getApplicationContext()) {
            sInstance = new ImageLoader(context);
        }
        return sInstance;
    }

    private Bitmap loadAsset(String name) {
        InputStream in = null;
        try {
            in = mContext.getAssets().open(name + ".png");
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            LogTool.w("ImageLoader", e);
            return null;
        } finally {
            FileUtils.close(in);
        }
    }

    private synchronized Bitmap cachedAsset(String name) {
        Bitmap bitmap = mCache.get(name);
        if (bitmap == null) {
            bitmap = loadAsset(name);
            // A failed load is stored as null, which get then returns as a miss, so the next call
            // tries the file again.
            mCache.put(name, bitmap);
        }
        return bitmap;
    }

    /**
     * The bitmap is cached by name; each view gets its own drawable of it.
     */
    public Drawable getAssetsBitmap(String name) {
        return new BitmapDrawable(mContext.getResources(), cachedAsset(name));
    }

    /**
     * Reads the file anew each call.
     */
    public Drawable getAssetsBitmapNoCache(String name) {
        return new BitmapDrawable(mContext.getResources(), loadAsset(name));
    }

    /**
     * The asset icon scaled to the glyph size w2, the width of one character of the text beside
     * it.
     */
    public Drawable getAssetsBitmapForRadio(String name, double density, float w, float w2) {
        Bitmap bitmap = cachedAsset(name);
        // w2 is truncated and held at 1 px or more, because createScaledBitmap rejects 0; w2 =
        // 24.7 gives a 24 x 24 icon. The scaled copy is not cached. A missing asset yields a
        // drawable with no bitmap.
        int size = Math.max(1, (int) w2);
        if (bitmap != null) {
            bitmap = Bitmap.createScaledBitmap(bitmap, size, size, true);
        }
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    public Drawable getCustomBackground(float radius, int color) {
        return getCustomBackgroundLeftBottom(radius, radius, radius, radius, color);
    }

    /**
     * A rounded rectangle with a radius per corner.
     */
    public Drawable getCustomBackgroundLeftBottom(float topLeft, float topRight, float bottomRight, float bottomLeft, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // GradientDrawable takes an x and a y radius per corner, in the order top-left, top-right,
        // bottom-right, bottom-left, so each value appears twice.
        drawable.setCornerRadii(new float[]{topLeft, topLeft, topRight, topRight,
                bottomRight, bottomRight, bottomLeft, bottomLeft});
        return drawable;
    }

    /**
     * Downloads and decodes on a background thread, then tells the listener on that thread.
     */
    public void getHttpBitmap(final String url, final OnImageLoadListener listener) {
        new Thread() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    // Connecting and reading are each limited to 10 s, so an unreachable host ends
                    // in OnLoadImageFail instead of a thread that hangs.
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    InputStream in = conn.getInputStream();
                    bitmap = BitmapFactory.decodeStream(in);
                    FileUtils.close(in);
                } catch (Exception e) {
                    LogTool.w("ImageLoader", e);
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                // A failed connection, an HTTP error status and a body that will not decode all
                // reach OnLoadImageFail.
                if (bitmap != null) {
                    listener.OnLoadImageSuccess(bitmap);
                } else {
                    listener.OnLoadImageFail();
                }
            }
        }.start();
    }
}
