/*
 * Tests the payment web dialog, opened with Overlays.show on a worker thread. It is driven through
 * the page's "tengin" script interface, its WebViewClient link handling, a configuration broadcast
 * and the pay activity. doModal's result is "0" when the page reported a finished payment before
 * closing and "1" for a close without one. The After hook closes any dialog still open and waits
 * for doModal, so a failing test does not leave a blocked worker behind.
 */
package com.zenvania.appui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zenvania.Overlays;
import com.zenvania.apputils.JsonSpCenter;
import com.zenvania.core.TEngineEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TEngineWebViewTest {
    /**
     * Only compared as text with the shadow WebView's last loaded URL.
     */
    private static final String URL = "http://127.0.0.1:8/pay";

    private Application mApp;
    private TEngineWebView mDialog;
    private Thread mWorker;
    private WebView mWebView;

    @Before
    public void startEngine() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", mApp.getPackageName());
        TEngineEnv.init(params);
    }

    @After
    public void closeWebView() throws Exception {
        if (mWorker != null && mWorker.isAlive()) {
            mDialog.closeWebview();
            Overlays.finish(mWorker);
            mDialog.getResult();
        }
    }

    private void setAppVersion(String version) {
        // Sets the versionName the dialog reads for this app; the paying-flag tests depend on it.
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).versionName = version;
    }

    private void open() throws Exception {
        mDialog = new TEngineWebView(URL, WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0);
        mWorker = Overlays.show(mDialog);
        // The first WebView in the new top window is the page; the extra idle runs work still
        // queued on the main looper.
        mWebView = Overlays.findAll(Overlays.top(), WebView.class).get(0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a method of the "tengin" interface as page script does. */
    private void callPage(String method, Object... args) throws Exception {
        // The shadow keeps script interfaces by name. The method is looked up with one String
        // parameter per argument and made accessible, so page calls are repeated without a
        // JavaScript engine.
        Object js = shadowOf(mWebView).getJavascriptInterface("tengin");
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        java.lang.reflect.Method m = js.getClass().getMethod(method, types);
        m.setAccessible(true);
        m.invoke(js, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String closeAndResult() throws Exception {
        Overlays.finish(mWorker);
        assertTrue(Overlays.windows().isEmpty());
        return mDialog.getResult();
    }

    private boolean link(String url) {
        WebViewClient client = shadowOf(mWebView).getWebViewClient();
        // true means the dialog's client handled the link itself; false means the WebView should
        // load it.
        return client.shouldOverrideUrlLoading(mWebView, url);
    }

    @Test
    public void paidThenClosedGivesZero() throws Exception {
        open();
        assertEquals(URL, shadowOf(mWebView).getLastLoadedUrl());
        String agent = mWebView.getSettings().getUserAgentString();
        assertTrue(agent, agent.contains("sysApi/35 ") && agent.contains("engineVersion/0.0.0-stub"));

        callPage("onPayFinish");
        callPage("onClose");
        assertEquals("0", closeAndResult());
    }

    @Test
    public void closedWithoutPayingGivesOne() throws Exception {
        open();
        callPage("onClose");
        assertEquals("1", closeAndResult());

        open();
        // The first ImageView in the window acts as the close button; clicking it ends doModal
        // with "1", as the page's onClose does.
        Overlays.findAll(Overlays.top(), ImageView.class).get(0).performClick();
        assertEquals("1", closeAndResult());
    }

    @Test
    public void copyTextFillsTheClipboardAndToasts() throws Exception {
        open();
        callPage("onCopyText", "order-7");
        assertEquals("order-7", ((ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals("已复制到黏贴板", ShadowToast.getTextOfLatestToast());

        // The texts are static, so the last line restores the defaults the first check saw and
        // later tests do not see the overrides. Empty text takes the failure message.
        TEngineWebView.setCopyResultText("copied", "not copied");
        callPage("onCopyText", "");
        assertEquals("not copied", ShadowToast.getTextOfLatestToast());
        callPage("onCopyText", "x");
        assertEquals("copied", ShadowToast.getTextOfLatestToast());
        TEngineWebView.setCopyResultText("已复制到黏贴板", "复制失败，请点击重试");
    }

    @Test
    public void payingFlagIsKeptWhileOpenFromVersion275() throws Exception {
        JsonSpCenter flags = new JsonSpCenter(mApp);
        // From 2.7.5 up the dialog sets is_paying_script while it is open and clears it on close.
        // 2.7.10 shows the parts compare as numbers, since as plain text it would sort below
        // 2.7.5.
        setAppVersion("2.7.10");
        open();
        assertTrue(flags.getBoolean("is_paying_script", false));
        callPage("onClose");
        closeAndResult();
        assertFalse(flags.getBoolean("is_paying_script", true));

        setAppVersion("2.7.4");
        open();
        // 2.7.4 is lower, so opening leaves the flag as the earlier close left it, false.
        assertFalse(flags.getBoolean("is_paying_script", false));
    }

    @Test
    public void payLinksStartThePayActivityOnce() throws Exception {
        open();
        // The dialog consumes a pay link and starts WXPayEmtpyActivity with the link in
        // WX_PAY_PARAMS.
        assertTrue(link("alipay://pay?id=1"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals(WXPayEmtpyActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("alipay://pay?id=1", started.getStringExtra(WXPayEmtpyActivity.WX_PAY_PARAMS));

        assertTrue(link("alipay://pay?id=1"));
        // The same link again at once starts nothing; after one second of looper time, another pay
        // link starts the activity again.
        assertNull(shadowOf(mApp).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        String wxIntent = "intent://pay#Intent;scheme=weixin;package=com.tencent.mm;end";
        assertTrue(link(wxIntent));
        assertEquals(wxIntent, shadowOf(mApp).getNextStartedActivity().getStringExtra(WXPayEmtpyActivity.WX_PAY_PARAMS));
    }

    @Test
    public void weixinLinkNeedsWeChat() throws Exception {
        open();
        assertTrue(link("weixin://wap/pay?a=1"));
        shadowOf(Looper.getMainLooper()).idle();
        // Without the pay app's package installed, the link is still consumed but only shows a
        // toast. Once the test installs that package, the same link starts the pay activity.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mApp).getNextStartedActivity());

        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(mApp.getPackageManager()).installPackage(weChat);
        assertTrue(link("weixin://wap/pay?a=1"));
        assertEquals(WXPayEmtpyActivity.class.getName(), shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void otherLinksOpenOutsideOrLoadInPlace() throws Exception {
        open();
        assertTrue(link("tel:12345"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("tel:12345", started.getDataString());
        // Other schemes open in an outside activity with FLAG_ACTIVITY_NEW_TASK, which Android
        // requires for a start from a non-activity context.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        assertFalse(link("https://127.0.0.1:8/next"));
        // An https link returns false so the WebView loads it itself, and the dialog keeps that
        // URL in the WebView's tag.
        assertEquals("https://127.0.0.1:8/next", mWebView.getTag());
        assertNull(shadowOf(mApp).getNextStartedActivity());
    }

    @Test
    public void rotationResizesTheWindowAndReloads() throws Exception {
        open();
        link("http://127.0.0.1:8/step2");
        // Switching to landscape and broadcasting the configuration change reaches the open
        // dialog; three seconds of looper time pass before the checks.
        RuntimeEnvironment.setQualifiers("+land");
        mApp.sendBroadcast(new Intent(Intent.ACTION_CONFIGURATION_CHANGED));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        WindowManager wm = (WindowManager) mApp.getSystemService(Context.WINDOW_SERVICE);
        View window = Overlays.top();
        // The window now takes 80% of the display in each direction, and the reload uses the last
        // link followed, step2, not the first URL.
        assertEquals((int) (wm.getDefaultDisplay().getWidth() * 0.8), window.getLayoutParams().width);
        assertEquals((int) (wm.getDefaultDisplay().getHeight() * 0.8), window.getLayoutParams().height);
        assertEquals("http://127.0.0.1:8/step2", shadowOf(mWebView).getLastLoadedUrl());
    }

    @Test
    public void payActivityHidesOverlaysUntilThePayAppReturns() throws Exception {
        setAppVersion("2.7.5");
        View overlay = new View(mApp);
        TEngineUIManager.addView(overlay);
        Intent intent = new Intent(mApp, WXPayEmtpyActivity.class).putExtra(WXPayEmtpyActivity.WX_PAY_PARAMS, "weixin://wap/pay?a=1");
        ActivityController<WXPayEmtpyActivity> controller = Robolectric.buildActivity(WXPayEmtpyActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("weixin://wap/pay?a=1", shadowOf(controller.get()).getNextStartedActivity().getDataString());
        JsonSpCenter flags = new JsonSpCenter(mApp);
        // On start the activity passes WX_PAY_PARAMS on as the data of the activity it starts,
        // sets is_paying_script_3rd and hides registered overlays.
        assertTrue(flags.getBoolean("is_paying_script_3rd", false));
        assertEquals(View.INVISIBLE, overlay.getVisibility());

        // A return straight away does not finish it; after about 850 ms of wall-clock and looper
        // time, a second return does.
        controller.pause().stop().restart().start().resume();
        assertFalse(controller.get().isFinishing());
        Thread.sleep(850);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(850));
        controller.pause().stop().restart().start().resume();
        assertTrue(controller.get().isFinishing());

        // Destroying it clears the flag and shows the overlay again; the overlay is then
        // unregistered so that later tests never see it.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(flags.getBoolean("is_paying_script_3rd", true));
        assertEquals(View.VISIBLE, overlay.getVisibility());
        TEngineUIManager.removeView(overlay);
    }
}
