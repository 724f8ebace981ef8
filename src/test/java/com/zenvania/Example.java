/*
 * Drives the library as a caller would under Robolectric. It starts the engine environment with
 * the app's package name, then writes a two-line script to the files directory and plays it. Last
 * it shows a yes/no dialog on a worker thread, clicks "No" and prints the result. The test prints
 * and does not assert, so it passes whenever no call throws.
 */
package com.zenvania;

import android.view.WindowManager;

import com.zenvania.appui.dialog.ButtonDialog;
import com.zenvania.core.TEngine;
import com.zenvania.core.TEngineEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * The library used as its caller would: start the engine, play a script, show a dialog.
 * Run it with: mvn -B test -Dtest=Example
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", RuntimeEnvironment.getApplication().getPackageName());
        System.out.println("engine environment started: " + TEngineEnv.init(params) + ", version " + TEngine.getVersion());

        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "hello.lua");
        Files.write(script.toPath(), "toast('hello')\nsleep(100)\n".getBytes(StandardCharsets.UTF_8));
        TEngine engine = TEngine.createInstance(script.getPath());
        // The same callback goes to both init and playScript; it prints each message's data bundle
        // and reports the message as handled.
        android.os.Handler.Callback callback = msg -> {
            System.out.println("message " + msg.getData());
            return true;
        };
        engine.init(callback);
        System.out.println("play result: " + engine.playScript(callback));

        ButtonDialog dialog = new ButtonDialog("Continue?", "Yes", "No", "", 0,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, 0);
        // show returns once the dialog's window is up, so the button can be found before finish
        // waits for doModal to return.
        Thread worker = Overlays.show(dialog);
        Overlays.findText(Overlays.top(), "No").performClick();
        Overlays.finish(worker);
        System.out.println("dialog result: " + dialog.getResult());
    }
}
