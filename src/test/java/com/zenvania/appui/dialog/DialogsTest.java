/*
 * Runs TipDialog, ButtonDialog and InputDialog through the Overlays helpers: Overlays.show returns
 * the thread running doModal, the test acts on the top overlay window, and Overlays.finish waits
 * for that thread before getResult is read. Dialogs given null text, a null button label or an
 * empty hint must close with no user action, so finish alone has to return.
 */
package com.zenvania.appui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.zenvania.Overlays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** TipDialog, ButtonDialog and InputDialog, each shown by doModal on a worker thread. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    /**
     * Overlay window type passed to every dialog here, and reused by UIDialogTest.
     */
    static final int TYPE = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;

    /**
     * Clicks the view showing this text, waits for the worker to end, then requires that no
     * overlay window is left open.
     */
    private static void clickAndFinish(Thread worker, String text) throws Exception {
        Overlays.findText(Overlays.top(), text).performClick();
        Overlays.finish(worker);
        assertTrue(Overlays.windows().isEmpty());
    }

    @Test
    public void okClosesTheTipAndDoModalReturns() throws Exception {
        TipDialog dialog = new TipDialog("hello", 0, TYPE, 0);
        Thread worker = Overlays.show(dialog);
        assertNotNull(Overlays.findText(Overlays.top(), "hello"));

        clickAndFinish(worker, "OK");
        assertEquals("", dialog.getResult());
    }

    @Test
    public void tipClosesItselfAfterItsTime() throws Exception {
        // No click here: with a second argument of 1 the tip closes by itself, so finish still
        // returns and no window remains.
        Thread worker = Overlays.show(new TipDialog("wait", 1, TYPE, 0));
        Overlays.finish(worker);
        assertTrue(Overlays.windows().isEmpty());
    }

    @Test
    public void tipWithoutContentClosesAtOnce() throws Exception {
        Overlays.finish(Overlays.show(new TipDialog(null, 0, TYPE, 0)));
    }

    @Test
    public void buttonDialogReportsThePressedButton() throws Exception {
        ButtonDialog dialog = new ButtonDialog("pick", "a", "b", "", 0, TYPE, 0);
        Thread worker = Overlays.show(dialog);
        // The empty third label leaves its button GONE.
        assertEquals(View.GONE, Overlays.findText(Overlays.top(), "").getVisibility());

        clickAndFinish(worker, "b");
        // The result is the pressed button's index as text: "a" gives 0, "b" gives 1.
        assertEquals("1", dialog.getResult());
    }

    @Test
    public void buttonDialogTimerGivesMinusOne() throws Exception {
        ButtonDialog dialog = new ButtonDialog("pick", "a", "b", "c", 1, TYPE, 0);
        Overlays.finish(Overlays.show(dialog));
        // With no press, the close from the timer reports "-1", which matches no button index.
        assertEquals("-1", dialog.getResult());
    }

    @Test
    public void buttonDialogWithANullLabelClosesAtOnce() throws Exception {
        Overlays.finish(Overlays.show(new ButtonDialog("pick", "a", null, "c", 0, TYPE, 0)));
    }

    @Test
    public void inputDialogJoinsTwoFieldsAndReturnsOne() throws Exception {
        // Hints split on '#' give one field each, and the values come back joined by '®'.
        InputDialog two = new InputDialog("who", "Name#Age", "Go", TYPE, 0);
        Thread worker = Overlays.show(two);
        List<EditText> fields = Overlays.findAll(Overlays.top(), EditText.class);
        fields.get(0).setText("Ann");
        fields.get(1).setText("30");
        clickAndFinish(worker, "Go");
        assertEquals("Ann®30", two.getResult());

        InputDialog one = new InputDialog("who", "Name", "Go", TYPE, 0);
        worker = Overlays.show(one);
        fields = Overlays.findAll(Overlays.top(), EditText.class);
        // A single hint hides the second field's row, and the result is the first value with no
        // separator.
        assertEquals(View.GONE, ((View) fields.get(1).getParent()).getVisibility());
        fields.get(0).setText("Bob");
        clickAndFinish(worker, "Go");
        assertEquals("Bob", one.getResult());
    }

    @Test
    public void inputDialogWithoutHintClosesAtOnce() throws Exception {
        Overlays.finish(Overlays.show(new InputDialog("who", "", "Go", TYPE, 0)));
    }
}
