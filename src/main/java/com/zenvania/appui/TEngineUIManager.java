/*
 * Keeps a process-wide list of weakly held views that were added to the window, so all of them can
 * be hidden, shown again or removed together. List edits happen on the calling thread, while
 * visibility changes and window removals are posted to the main looper. Entries whose view has
 * been collected are pruned by every pass except removeHideAllViews, which empties the list
 * anyway. HUDManager registers a view here before wm.addView and unregisters it before
 * wm.removeView.
 */
package com.zenvania.appui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.zenvania.apputils.ContextFinder;
import com.zenvania.utils.LogTool;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class TEngineUIManager {

    private final static String TAG = "TEngineUIManager";
    /**
     * ConcurrentLinkedQueue iterators are weakly consistent, so a pass can run while other threads
     * add or remove entries without throwing.
     */
    private static ConcurrentLinkedQueue<WeakReference<View> > sViewList = new ConcurrentLinkedQueue<>();

    public static void addView(final View view) {
        sViewList.add(new WeakReference<View>(view));
        LogTool.i(TAG, "addView " + sViewList.size());
    }

    public static void hideAllViews() {
        LogTool.i(TAG, "hideAllViews " + sViewList.size());
        Iterator<WeakReference<View> > iter = sViewList.iterator();
        while (iter.hasNext()) {
        	WeakReference<View> view = iter.next();
            if (view.get() != null) {
                setViewVisibility(view.get(), View.INVISIBLE);
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Empties the list completely and posts a window removal for each live view; HUDManager later
     * finds those views without a parent and drops its entries instead of removing them again.
     */
    public static void removeHideAllViews() {
        Iterator<WeakReference<View> > iter = sViewList.iterator();
        while (iter.hasNext()) {
        	WeakReference<View> view = iter.next();
            if (view.get() != null) {
                removeHideView(view.get());
            }
            iter.remove();
        }
    }

    private static void removeHideView(final View view) {
        // Fetched on the calling thread and captured by the posted runnable.
        final WindowManager wm = (WindowManager) ContextFinder.getApplication().getSystemService(Context.WINDOW_SERVICE);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    wm.removeView(view);
                }
            }
        });
    }

    private static void setViewVisibility(final View view, final int val) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(val);
                }
            }
        });
    }

    /**
     * Identity comparison, and the loop keeps going after a match, so every entry for the view is
     * dropped; collected entries met along the way are pruned too.
     */
    public static void removeView(final View view){
        Iterator<WeakReference<View> > iter = sViewList.iterator();
        while (iter.hasNext()) {
        	WeakReference<View> t_view = iter.next();
            if (t_view.get() != null) {
            	if (t_view.get() == view){
            		iter.remove();
            	}
            } else {
                iter.remove();
            }
        }
    }

    /**
     * Reverses hideAllViews; each visibility change runs later on the main looper, not before this
     * returns.
     */
    public static void showAllViews() {
        LogTool.i(TAG, "showAllViews " + sViewList.size());
        Iterator<WeakReference<View> > iter = sViewList.iterator();
        while (iter.hasNext()) {
            WeakReference<View> view = iter.next();
            if (view.get() != null) {
                setViewVisibility(view.get(), View.VISIBLE);
            } else {
                iter.remove();
            }
        }
    }

}
