package com.zenvania.appui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.WindowManager;

import com.zenvania.Overlays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TipDialogTest {
    private static final int TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    @Test
    public void okClosesTheTipAndDoModalReturns() throws Exception {
        TipDialog dialog = new TipDialog("hello", 0, TYPE, 0);
        Thread worker = Overlays.show(dialog);
        assertTrue(Overlays.findText(Overlays.top(), "hello") != null);

        Overlays.findText(Overlays.top(), "OK").performClick();
        Overlays.finish(worker);
        assertEquals("", dialog.getResult());
        assertTrue(Overlays.windows().isEmpty());
    }
}
