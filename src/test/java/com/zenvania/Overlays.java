package com.zenvania;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvania.appui.dialog.ITEngineDialog;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs a dialog's doModal on a worker thread as the engine does, and finds views in the overlay
 * windows.
 */
public final class Overlays {
    public static List<View> windows() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    /** Starts doModal on a worker and idles the main looper until a new window is shown. */
    public static Thread show(final ITEngineDialog dialog) throws InterruptedException {
        int before = windows().size();
        Thread worker = new Thread(dialog::doModal);
        worker.start();
        long end = System.currentTimeMillis() + 10000;
        while (windows().size() == before && worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        return worker;
    }

    /** Idles the main looper until doModal has returned; fails when it has not within 10 s. */
    public static void finish(Thread worker) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (worker.isAlive() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            worker.join(5);
        }
        if (worker.isAlive()) {
            throw new AssertionError("doModal did not return");
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static View top() {
        List<View> views = windows();
        return views.get(views.size() - 1);
    }

    /** Every view of the given type under root, in tree order. */
    public static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(findAll(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The first TextView under root whose text is the given one, or null. */
    public static TextView findText(View root, String text) {
        for (TextView view : findAll(root, TextView.class)) {
            if (text.contentEquals(view.getText())) {
                return view;
            }
        }
        return null;
    }
}
