/*
 * Checks HUD overlays through the shadow window manager, idling the main looper after each call
 * before asserting. It covers showing the same id twice, which updates one view in place, and
 * removal by hide and by clear. It also covers TEngineUIManager's hide, show and remove-all over
 * the registered views, and an id whose view was taken out of the window being given a new
 * overlay.
 */
package com.zenvania.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvania.Overlays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Base64;

/** HUDManager's text overlays and the TEngineUIManager registry that holds them. */
@RunWith(RobolectricTestRunner.class)
public class HUDManagerTest {
    private final HUDManager mHud = new HUDManager(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0);

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(long id, String text, String base64) {
        // The test reads two of the trailing numbers back: 200 as the window width and 5 as its x.
        mHud.showHUD(id, text, 30, Color.RED, base64, Color.BLACK, 2, 5, 6, 200, 50);
        idle();
    }

    @Test
    public void showUpdatesInPlaceAndHideRemoves() throws Exception {
        show(1, "hello", "");
        TextView hud = (TextView) Overlays.top();
        assertEquals("hello", hud.getText().toString());
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) hud.getLayoutParams();
        assertEquals(200, lp.width);
        assertEquals(5, lp.x);

        // A real asset PNG, base64-encoded, shows that a background string becomes a bitmap
        // background on the same view, not a second window.
        byte[] png = RuntimeEnvironment.getApplication().getAssets().open("icon_arrow_up.png").readAllBytes();
        show(1, "again", Base64.getEncoder().encodeToString(png));
        assertEquals(1, Overlays.windows().size());
        assertSame(hud, Overlays.top());
        assertEquals("again", hud.getText().toString());
        assertTrue(hud.getBackground() instanceof BitmapDrawable);

        mHud.hideHUD(1);
        idle();
        assertTrue(Overlays.windows().isEmpty());
    }

    @Test
    public void registryHidesShowsAndClearRemovesAll() throws Exception {
        show(1, "one", "");
        show(2, "two", "");
        View first = Overlays.windows().get(0);

        TEngineUIManager.hideAllViews();
        idle();
        // While still in the window, hidden views become INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, first.getVisibility());
        TEngineUIManager.showAllViews();
        idle();
        assertEquals(View.VISIBLE, first.getVisibility());

        mHud.clear();
        idle();
        assertTrue(Overlays.windows().isEmpty());
        TEngineUIManager.hideAllViews();
        idle();
        // A view that clear took out of the window is still reached by hideAllViews, which now
        // sets it GONE.
        assertEquals(View.GONE, first.getVisibility());
    }

    @Test
    public void removeHideAllViewsTakesOverlaysOutOfTheWindow() throws Exception {
        show(3, "three", "");
        View hud = Overlays.top();
        TEngineUIManager.removeHideAllViews();
        idle();
        assertTrue(Overlays.windows().isEmpty());
        TEngineUIManager.hideAllViews();
        idle();
        // Once removeHideAllViews has taken the view out, hideAllViews no longer changes it.
        assertEquals(View.VISIBLE, hud.getVisibility());

        // The id's detached view is replaced by a new overlay, which hide and clear then remove.
        show(3, "again", "");
        assertEquals("again", ((TextView) Overlays.top()).getText().toString());
        mHud.hideHUD(3);
        idle();
        assertTrue(Overlays.windows().isEmpty());
        show(4, "four", "");
        TEngineUIManager.removeHideAllViews();
        // clear follows removeHideAllViews with no idle in between, and the window list is still
        // empty afterwards.
        mHud.clear();
        idle();
        assertTrue(Overlays.windows().isEmpty());
    }
}
