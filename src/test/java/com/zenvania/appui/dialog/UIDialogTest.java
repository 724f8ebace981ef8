/*
 * Exercises UIDialog, which builds an overlay form from a JSON description (single-quoted JSON is
 * accepted), a config folder and a map of base64 pictures, then reports a '®'-joined result. show
 * builds each dialog against the temporary folder and the two named pictures and keeps its thread
 * in mWorker, which press ends after clicking a button. Results start with "1" for OK and "0" for
 * Cancel, followed by one entry per value-bearing control in view order. Tests also cover links,
 * saved config, tabs, custom placement, countdown, bad pictures, malformed JSON and a background
 * fetched over HTTP.
 */
package com.zenvania.appui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.text.InputType;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.zenvania.Overlays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UIDialogTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Thread of the latest show; each show replaces it, so press must end one dialog before the
     * next is shown.
     */
    private Thread mWorker;

    /**
     * Reads a real PNG from the app assets so the 'pic' entry decodes to an image.
     */
    private static byte[] png() throws Exception {
        return RuntimeEnvironment.getApplication().getAssets().open("icon_radio_selected.png").readAllBytes();
    }

    private UIDialog show(String json) throws Exception {
        Map<String, String> pictures = new HashMap<>();
        // 'pic' holds a valid image and 'bad' holds text that cannot decode as one; both are
        // base64 encoded.
        pictures.put("pic", Base64.getEncoder().encodeToString(png()));
        pictures.put("bad", Base64.getEncoder().encodeToString("not an image".getBytes()));
        UIDialog dialog = new UIDialog(json, mFolder.getRoot().getPath(), pictures, DialogsTest.TYPE, 0);
        mWorker = Overlays.show(dialog);
        return dialog;
    }

    /**
     * Clicks the button by its label, waits for doModal to end and returns the reported string.
     */
    private String press(UIDialog dialog, String button) throws Exception {
        Overlays.findText(Overlays.top(), button).performClick();
        Overlays.finish(mWorker);
        return dialog.getResult();
    }

    /**
     * One of each control type. An Edit with an id gives "id:text", RadioGroup and ComboBox give
     * "id:index", CheckBoxGroup gives its selected indices joined by '@', a control without id
     * gives its bare value, and Label, Line, Image and WebView add nothing; the nested
     * LinearLayout adds its Edit's "row", and the last RadioGroup, with no select, gives "0".
     */
    private static final String STACKED = "{'views':["
            + "{'type':'Label','text':'Read the rules','extra':[{'text':'rules','goto':'http://127.0.0.1/r'}]},"
            + "{'type':'Edit','id':'name','text':'abc','kbtype':'number'},"
            + "{'type':'RadioGroup','id':'r','list':'a,b,c','select':'1'},"
            + "{'type':'CheckBoxGroup','id':'c','list':'x,y,z','select':'0@2'},"
            + "{'type':'ComboBox','id':'cb','list':'p,q,r','select':'0'},"
            + "{'type':'Line','width':100,'height':2},"
            + "{'type':'Image','src':'pic'},"
            + "{'type':'WebView','url':'<p style=\\'color:#f00\\'>100%</p>','width':100,'height':50},"
            + "{'type':'LinearLayout','width':300,'height':60,'views':[{'type':'Edit','width':100,'text':'row'}]},"
            + "{'type':'RadioGroup','list':'u,v'}]}";

    @Test
    public void stackedControlsReportTheirValuesAfterOk() throws Exception {
        UIDialog dialog = show(STACKED);
        View root = Overlays.top();
        assertNotNull(((ImageView) Overlays.findAll(root, ImageView.class).get(0)).getDrawable());
        WebView web = Overlays.findAll(root, WebView.class).get(0);
        // The dialog itself is registered as the page's JavaScript interface under this name.
        assertEquals(dialog, shadowOf(web).getJavascriptInterface("xxscript"));
        // The page is read from the data as a data: URL reads it.
        ShadowWebView.LoadData page = shadowOf(web).getLastLoadData();
        // Either encoding passes: base64 data is decoded as UTF-8, otherwise the part before any
        // '#' is URL-decoded; both must give back the markup with its quotes and percent sign
        // intact.
        assertEquals("<p style='color:#f00'>100%</p>", "base64".equals(page.encoding)
                ? new String(Base64.getMimeDecoder().decode(page.data), "UTF-8") : Uri.decode(page.data.split("#")[0]));

        List<EditText> edits = Overlays.findAll(root, EditText.class);
        // kbtype 'number' gives a numeric input type that also accepts decimals.
        assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, edits.get(0).getInputType());
        edits.get(0).setText("42");
        // The typed "42" replaces the initial 'abc', while the other controls keep their JSON
        // 'select' values.
        assertEquals("1®name:42®r:1®c:0@2®cb:0®row®0", press(dialog, "OK"));
    }

    @Test
    public void cancelAndTheComboBoxListAreReported() throws Exception {
        UIDialog dialog = show(STACKED);
        // The ComboBox text view is tagged 'ComboBox'; clicking its parent opens the item list,
        // which only appears once the main looper is idled.
        TextView combo = (TextView) Overlays.top().findViewWithTag("ComboBox");
        ((View) combo.getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = Overlays.findAll(Overlays.top(), ListView.class).get(0);
        // Picks index 2, shown as 'r' and reported as cb:2.
        list.performItemClick(list.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("r", combo.getText().toString());

        // Cancel still reports every control, only with the leading 0.
        assertEquals("0®name:abc®r:1®c:0@2®cb:2®row®0", press(dialog, "Cancel"));
    }

    @Test
    public void labelLinkAsksThenOpensTheUrl() throws Exception {
        UIDialog dialog = show(STACKED);
        TextView label = Overlays.findText(Overlays.top(), "Read the rules");
        // The 'extra' entry makes the word 'rules' in the label a clickable span that leads to its
        // 'goto' URL.
        ClickableSpan link = ((Spanned) label.getText()).getSpans(0, label.length(), ClickableSpan.class)[0];
        link.onClick(label);
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
        // A confirmation prompt ending in the URL comes first; nothing opens until its positive
        // button is pressed.
        assertTrue(shadowOf(prompt).getMessage().toString().endsWith("http://127.0.0.1/r"));
        prompt.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("http://127.0.0.1/r", opened.getDataString());

        // With no app for the link, confirming opens nothing and the dialog stays usable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        link.onClick(label);
        ((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // When no activity can handle the link, confirming starts nothing, and the dialog still
        // closes with OK.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        press(dialog, "OK");
    }

    @Test
    public void configSavedAfterOkIsTheNextDialogsStart() throws Exception {
        // 'config' names a file in the folder given to the constructor; after OK the control
        // values are saved there, and a second dialog with the same JSON starts from them.
        String json = "{'config':'saved.json','views':[{'type':'Edit','id':'name','text':'abc'},"
                + "{'type':'RadioGroup','id':'r','list':'a,b,c'},{'type':'CheckBoxGroup','id':'c','list':'x,y,z'},"
                + "{'type':'ComboBox','id':'cb','list':'p,q','select':'1'}]}";
        UIDialog first = show(json);
        Overlays.findAll(Overlays.top(), EditText.class).get(0).setText("xyz");
        // Choice labels are shown with two trailing spaces, so the search text includes them; 'c'
        // selects radio index 2, and since the checkbox group starts with none checked, 'y' leaves
        // only index 1.
        Overlays.findText(Overlays.top(), "c  ").performClick();
        Overlays.findText(Overlays.top(), "y  ").performClick();
        assertEquals("1®name:xyz®r:2®c:1®cb:1", press(first, "OK"));
        assertTrue(new File(mFolder.getRoot(), "saved.json").isFile());

        UIDialog second = show(json);
        assertEquals("xyz", Overlays.findAll(Overlays.top(), EditText.class).get(0).getText().toString());
        // The loaded values are reported on Cancel as well; only the leading flag changes.
        assertEquals("0®name:xyz®r:2®c:1®cb:1", press(second, "Cancel"));
    }

    @Test
    public void tabClickShowsItsPageAndIsReported() throws Exception {
        // Each Page is a tab with its own views, and only the selected page's views are in the
        // window.
        UIDialog dialog = show("{'views':[{'type':'Page','text':'One','id':'p1','views':[{'type':'Edit','id':'e1','text':'a'}]},"
                + "{'type':'Page','text':'Two','id':'p2','views':[{'type':'Edit','id':'e2','text':'b'}]}]}");
        assertNotNull(Overlays.findText(Overlays.top(), "a"));
        ((View) Overlays.findText(Overlays.top(), "Two").getParent()).performClick();
        assertNotNull(Overlays.findText(Overlays.top(), "b"));
        assertEquals(null, Overlays.findText(Overlays.top(), "a"));
        // Each page reports "id:1" if shown and "id:0" if not, after its children's values.
        assertEquals("1®e1:a®p1:0®e2:b®p2:1", press(dialog, "OK"));
    }

    @Test
    public void customStylePlacesControlsByRect() throws Exception {
        // Custom style takes the button labels from okname and cancelname and places each control
        // by its rect.
        UIDialog dialog = show("{'style':'custom','okname':'Go','cancelname':'Stop',"
                + "'views':[{'type':'Label','text':'placed','rect':'10,20,100,x'}]}");
        assertNotNull(Overlays.findText(Overlays.top(), "Stop"));
        // The rect '10,20,100,x' gives left margin 10, top margin 20 and width 100; the
        // non-numeric height comes out as 0.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) Overlays.findText(Overlays.top(), "placed").getLayoutParams();
        assertEquals(10, lp.leftMargin);
        assertEquals(20, lp.topMargin);
        assertEquals(100, lp.width);
        assertEquals(0, lp.height);
        // Only the flag, since a Label reports no value.
        assertEquals("1", press(dialog, "Go"));
    }

    @Test
    public void countdownPressesOk() throws Exception {
        // countdown 2 counts the OK label down and presses OK itself at the end.
        UIDialog dialog = show("{'okname':'Go','countdown':2,'views':[{'type':'Edit','text':'t'}]}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // After 1.5 s the label already reads 'Go(0)'; one more second lets the automatic press
        // happen.
        assertNotNull(Overlays.findText(Overlays.top(), "Go(0)"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Overlays.finish(mWorker);
        assertEquals("1®t", dialog.getResult());
    }

    @Test
    public void mixedOrMissingViewsGiveNoResult() throws Exception {
        // Pages mixed with plain controls, or no views at all, give an empty result even after OK.
        UIDialog mixed = show("{'views':[{'type':'Page','text':'P','views':[]},{'type':'Label','text':'x'}]}");
        assertEquals("", press(mixed, "OK"));
        UIDialog empty = show("{}");
        assertEquals("", press(empty, "OK"));
    }

    @Test
    public void pictureThatIsNoImageIsTakenAsUnknown() throws Exception {
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // With invalid image data rejected, 'bad' yields nothing: the image has no drawable, the
        // label no background, and the dialog otherwise works.
        UIDialog dialog = show("{'views':[{'type':'Image','src':'bad'},{'type':'Label','text':'lbl','bg':'bad'}]}");
        assertNull(Overlays.findAll(Overlays.top(), ImageView.class).get(0).getDrawable());
        assertNull(Overlays.findText(Overlays.top(), "lbl").getBackground());
        assertEquals("1", press(dialog, "OK"));
    }

    @Test
    public void malformedJsonOrPagesWithoutViewsStillGetBothButtons() throws Exception {
        // Truncated JSON still gives both buttons, but its okname is not applied, so the button is
        // still found as 'OK' and the result is empty.
        UIDialog dialog = show("{'okname':'Go','views':[{'type':'Label','text':'oops'");
        assertNotNull(Overlays.findText(Overlays.top(), "Cancel"));
        assertEquals("", press(dialog, "OK"));

        // A page with no views still gets both buttons and reports only the OK flag.
        UIDialog pages = show("{'views':[{'type':'Page','text':'P'}]}");
        assertNotNull(Overlays.findText(Overlays.top(), "Cancel"));
        assertEquals("1", press(pages, "OK"));
    }

    @Test
    public void labelBackgroundIsLoadedFromUrl() throws Exception {
        final byte[] image = png();
        // Local HTTP server on a free port serving the asset PNG, used as the label's background
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/bg.png", exchange -> {
            exchange.sendResponseHeaders(200, image.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(image);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/bg.png";
            UIDialog dialog = show("{'views':[{'type':'Label','text':'remote','bg':'" + url + "'}]}");
            TextView label = Overlays.findText(Overlays.top(), "remote");
            // The background arrives asynchronously, so the loop idles the main looper until a
            // BitmapDrawable is set or ten seconds pass.
            long end = System.currentTimeMillis() + 10000;
            while (!(label.getBackground() instanceof BitmapDrawable) && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue(label.getBackground() instanceof BitmapDrawable);
            press(dialog, "OK");
        } finally {
            server.stop(0);
        }
    }
}
