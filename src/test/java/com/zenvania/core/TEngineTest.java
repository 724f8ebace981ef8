/*
 * Tests the script engine layer: TEngineEnv.init must succeed before TEngine.createInstance
 * returns an instance, the instance is initialised with a Handler.Callback, and playScript sends
 * that callback one message per script line. recorder turns each message into a line in mLines and
 * can call stopScript from inside the callback, which makes playScript return 1 instead of 0. Also
 * covers loading and deleting saved scripts and the named host table in TEngineHostConfig.
 */
package com.zenvania.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TEngineTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Messages from every callback in one test, in arrival order.
     */
    private final List<String> mLines = new ArrayList<>();

    @Before
    public void startEnvironment() throws Exception {
        // pkgName is the parameter init needs; without it init fails.
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", "com.zenvania");
        assertTrue(TEngineEnv.init(params));
    }

    private File script(String name, String text) throws Exception {
        File file = new File(mFolder.getRoot(), name);
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** Records each message as "event:arg1:arg2". */
    private Handler.Callback recorder(final TEngine[] engine, final boolean stopAtFirst) {
        // Each message must arrive while isRunning is true; with stopAtFirst, the first message
        // stops the play.
        return msg -> {
            Bundle data = msg.getData();
            mLines.add(data.getInt("event") + ":" + data.getInt("arg1") + ":" + data.getString("arg2"));
            assertTrue(engine[0].isRunning());
            if (stopAtFirst) {
                engine[0].stopScript();
            }
            return true;
        };
    }

    @Test
    public void environmentStartsOnlyWithPackageName() throws Exception {
        assertTrue(TEngineEnv.isInit());
        // A successful init creates a tengine_tmp directory in the app cache.
        File tempDir = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "tengine_tmp");
        assertTrue(tempDir.isDirectory());

        // An empty map fails and also undoes the earlier init, after which createInstance gives
        // null.
        assertFalse(TEngineEnv.init(new HashMap<String, String>()));
        assertFalse(TEngineEnv.isInit());
        assertNull(TEngine.createInstance(script("a.lua", "x").getPath()));
    }

    @Test
    public void playScriptHandsEachLineToTheCallback() throws Exception {
        // Lines split on both "\r\n" and "\n"; the empty second line is still sent, the trailing
        // newline adds none, and arg1 counts lines from 1.
        final TEngine[] engine = {TEngine.createInstance(script("a.lua", "print(1)\r\n\nsay 名字\n").getPath())};
        Handler.Callback callback = recorder(engine, false);
        assertTrue(engine[0].init(callback));
        assertTrue(engine[0].isInit());

        assertEquals(0, engine[0].playScript(callback));
        assertArrayEquals(new String[]{"1:1:print(1)", "1:2:", "1:3:say 名字"}, mLines.toArray());
        assertFalse(engine[0].isRunning());
    }

    @Test
    public void stopScriptFromTheCallbackEndsThePlay() throws Exception {
        byte[] text = "one\ntwo\nthree".getBytes(StandardCharsets.UTF_8);
        // Length 7 covers "one\ntwo" (3 + 1 + 3 bytes), so "three" is never played.
        final TEngine[] engine = {TEngine.createInstance(text, 7, "/tmp", "buf.lua", 0)};
        Handler.Callback callback = recorder(engine, true);
        engine[0].init(callback);

        // Stopping inside the first callback ends the play with 1.
        assertEquals(1, engine[0].playScript(callback));
        assertArrayEquals(new String[]{"1:1:one"}, mLines.toArray());

        mLines.clear();
        // A second play starts again from the first line.
        assertEquals(0, engine[0].playScript(recorder(engine, false)));
        assertArrayEquals(new String[]{"1:1:one", "1:2:two"}, mLines.toArray());
    }

    @Test
    public void unreadableScriptsGiveNoInstance() throws Exception {
        assertNull(TEngine.createInstance(new File(mFolder.getRoot(), "missing.lua").getPath()));
        assertNull(TEngine.createInstance(null, 0, "/tmp", "buf.lua", 0));
        // Length 3 exceeds the 2-byte buffer, so no instance is made.
        assertNull(TEngine.createInstance(new byte[2], 3, "/tmp", "buf.lua", 0));
    }

    @Test
    public void savedScriptIsLoadedByIdAndDeleted() throws Exception {
        File saved = script("s42", "line");
        byte[] id = "s42xyz".getBytes(StandardCharsets.UTF_8);
        // Only the first 3 bytes of the id, "s42", name the saved file in the folder.
        assertTrue(TEngine.createInstance(id, 3, mFolder.getRoot().getPath(), "key", "value", 0) != null);

        assertTrue(TEngine.deleteScript("s42", mFolder.getRoot().getPath()));
        assertFalse(saved.exists());
        // Deleting again returns false because the file is already gone.
        assertFalse(TEngine.deleteScript("s42", mFolder.getRoot().getPath()));

        File other = script("b.lua", "x");
        // The one-argument form takes a full path.
        assertTrue(TEngine.deleteScript(other.getPath()));
        assertFalse(other.exists());
        assertFalse(TEngine.deleteScript(other.getPath()));
    }

    @Test
    public void hostSettingsAreKeptByName() {
        TEngineHostConfig.setHost("api", "http://127.0.0.1:1");
        // Setting the same name again replaces its host; unknown names give null.
        TEngineHostConfig.setHost("api", "http://127.0.0.1:2");
        assertEquals("http://127.0.0.1:2", TEngineHostConfig.getHost("api"));
        assertNull(TEngineHostConfig.getHost("unknown"));
    }
}
