/*
 * Runs the shell server's utility classes against the host's real shell under Robolectric.
 * ShellUtils.exec runs one command, while RootShellProcess and the ShellUtil singleton keep one
 * shell across calls, so variables and the working directory carry over. AmUtils builds am
 * commands whose arguments are read back through amArguments, and SSDeviceUtils, ShellModeUtils,
 * StringUtils and LogTool are driven through Robolectric shadows.
 */
package com.zenvania.shellserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zenvania.shellserver.utils.AmUtils;
import com.zenvania.shellserver.utils.AppUtils;
import com.zenvania.shellserver.utils.LogTool;
import com.zenvania.shellserver.utils.SSDeviceUtils;
import com.zenvania.shellserver.utils.ShellModeUtils;
import com.zenvania.shellserver.utils.ShellUtil;
import com.zenvania.shellserver.utils.ShellUtils;
import com.zenvania.shellserver.utils.StringUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ShellServerUtilsTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /** The arguments the am stand-in received since the last call, one per line. */
    private static String amArguments() throws Exception {
        // AM_LOG names the file that receives each am argument on its own line; deleting it after
        // reading means each call returns only what came since the previous one, so a first call
        // in a test clears old entries.
        File log = new File(System.getenv("AM_LOG"));
        String text = log.exists() ? new String(Files.readAllBytes(log.toPath()), "UTF-8") : "";
        log.delete();
        return text;
    }

    @Test
    public void execReturnsStderrThenStdout() {
        // Standard error comes before standard output in the text; empty or null commands give an
        // empty string.
        assertEquals("err\nout\n", ShellUtils.exec("echo out; echo err 1>&2"));
        assertEquals("", ShellUtils.exec(""));
        assertEquals("", ShellUtils.exec(null));

        ShellUtils.RootShellProcess shell = new ShellUtils.RootShellProcess();
        // A command with no output returns its exit status as text, and the variable set here is
        // seen by the next call.
        assertEquals("0", shell.exec("X=kept"));
        assertEquals("kept", shell.exec("echo $X"));
        // Each call reads all that its command printed, and no line is left for the next one.
        assertEquals("a", shell.exec("printf 'a\\nb\\n'"));
        // A failing command reports "1"; for printf above only the first line is returned.
        assertEquals("1", shell.exec("false"));
        shell.destroy();
    }

    @Test
    public void sharedShellKeepsStateAndTakesScreenshots() throws Exception {
        ShellUtil shell = ShellUtil.getInstance();
        File dir = mFolder.getRoot();
        // cd changes the shared shell's directory, so the inequality test exits with 1 and
        // screencap later writes cap.png into the temporary folder.
        assertEquals("0", shell.execCommand("cd " + dir.getPath()).getSucMsg());
        assertEquals("1", shell.execCommand("test \"$PWD\" != " + dir.getPath()).getSucMsg());
        assertEquals("a", shell.execCommand("printf 'a\\nb\\n'").getSucMsg());
        assertEquals("0", shell.execCommand("true").getSucMsg());

        shell.cap("screencap cap.png");
        assertTrue(new File(dir, "cap.png").length() > 0);

        File cap1 = new File(dir, "cap1.png");
        // cap1 writes its file asynchronously, so the test polls up to five seconds for a nonempty
        // file.
        shell.cap1(cap1.getPath());
        long end = System.currentTimeMillis() + 5000;
        while (cap1.length() == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue(cap1.length() > 0);
    }

    @Test
    public void amCommandsReachAmWithEachValueAsOneArgument() throws Exception {
        amArguments();
        // Each value reaches am as one argument, with quotes, ampersands and semicolons unchanged
        // rather than run by a shell.
        AmUtils.openWebview("http://127.0.0.1/a?x=1&y='2';z");
        assertEquals("start\n-a\nandroid.intent.action.VIEW\n-d\nhttp://127.0.0.1/a?x=1&y='2';z\n", amArguments());

        AmUtils.sendBroadcast("com.zenvania.ACTION; echo no");
        assertEquals("broadcast\n-a\ncom.zenvania.ACTION; echo no\n", amArguments());

        AmUtils.startService("com.zenvania", ".Svc");
        assertEquals("startservice\n-n\ncom.zenvania/.Svc\n", amArguments());
        // The extra's key and value follow -e as two arguments, even with spaces in the value.
        AmUtils.startService("com.zenvania", ".Svc", "key", "a b&c");
        assertEquals("startservice\n-n\ncom.zenvania/.Svc\n-e\nkey\na b&c\n", amArguments());

        // With pid 0 stopService goes through am stopservice.
        AmUtils.stopService("com.zenvania", ".Svc", 0);
        assertEquals("stopservice\n-n\ncom.zenvania/.Svc\n", amArguments());
    }

    @Test
    public void percentSignsInCommandsAndLogTextAreKeptAsGiven() throws Exception {
        amArguments();
        // "%25" stays literal in am arguments, shell output and logged exception text; it is
        // neither decoded nor read as a format specifier.
        AmUtils.startService("com.example.demo", ".svc.Worker", "url", "https://example.test/?q=100%25");
        assertEquals("startservice\n-n\ncom.example.demo/.svc.Worker\n-e\nurl\nhttps://example.test/?q=100%25\n", amArguments());

        assertEquals("ok", ShellUtil.getInstance().execCommand("printf '%s\\n' ok").getSucMsg());
        assertEquals("50%25off", ShellUtil.getInstance().execCommand("echo 50%25off").getSucMsg());

        LogTool.i("T", new RuntimeException("disk 100% full"));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[XXShellServer]T");
        assertTrue(logs.get(logs.size() - 1).msg.startsWith("java.lang.RuntimeException: disk 100% full\n"));
    }

    @Test
    public void stopServiceAsRootKillsThePid() throws Exception {
        Process sleeper = new ProcessBuilder("sleep", "30").start();
        // With uid 0 and a real pid, stopService kills that process and does not call am, so
        // nothing is logged.
        ShadowProcess.setUid(0);
        AmUtils.stopService("com.zenvania", ".Svc", (int) sleeper.pid());
        assertTrue(sleeper.waitFor(5, TimeUnit.SECONDS));
        assertEquals("", amArguments());
    }

    @Test
    public void cpuAbiFallsBackToTheSystemProperty() {
        ShadowSystemProperties.override("ro.product.cpu.abi", "arm64-v8a");
        // The abi comes from ro.product.cpu.abi; arm64-v8a counts as both ARM64 and ARM.
        assertEquals("arm64-v8a", SSDeviceUtils.getCpuAbi());
        assertTrue(SSDeviceUtils.isARM64Cpu());
        assertTrue(SSDeviceUtils.isARMCpu());
        assertFalse(SSDeviceUtils.isX86Cpu());

        ShadowSystemProperties.override("ro.product.cpu.abi", "x86_64");
        assertTrue(SSDeviceUtils.isX86Cpu());
        assertFalse(SSDeviceUtils.isARMCpu());
        // This device name makes isARMCpu true even with an x86_64 abi.
        ShadowBuild.setDevice("gpdroidp");
        assertTrue(SSDeviceUtils.isARMCpu());

        // Under Robolectric this package is not reported as installed.
        assertFalse(AppUtils.isAppInstalled("com.zenvania"));
    }

    @Test
    public void modeNamesAndNumbers() {
        // Unknown and null names map to 1; an unknown number maps to "unknown".
        assertEquals(2, ShellModeUtils.getModeByName("root"));
        assertEquals(5, ShellModeUtils.getModeByName("shell_server"));
        assertEquals(1, ShellModeUtils.getModeByName("other"));
        assertEquals(1, ShellModeUtils.getModeByName(null));
        assertEquals("system", ShellModeUtils.getModeName(3));
        assertEquals("root_old", ShellModeUtils.getModeName(0));
        assertEquals("unknown", ShellModeUtils.getModeName(4));

        assertEquals(42, StringUtils.getIntFromStringSafely("42"));
        // Text that is not a whole number, and null, give 0.
        assertEquals(0, StringUtils.getIntFromStringSafely("4x"));
        assertEquals(0, StringUtils.getIntFromStringSafely(null));
    }

    @Test
    public void logsGoToLogcatAndTheHourlyFile() throws Exception {
        // Logcat tags gain the [XXShellServer] prefix and messages are formatted, so "%%" becomes
        // one '%'.
        LogTool.i("T", "value %d%%", 5);
        LogTool.d("T", "debug %s", "on");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("[XXShellServer]T");
        assertEquals("value 5%", logs.get(0).msg);
        assertEquals("debug on", logs.get(1).msg);

        // A null throwable gives an empty trace; otherwise the text starts with the exception line
        // and includes the calling method.
        assertEquals("", LogTool.getStackTraceString(null));
        String trace = LogTool.getStackTraceString(new IllegalStateException("bad"));
        assertTrue(trace.startsWith("java.lang.IllegalStateException: bad\n"));
        assertTrue(trace.contains("ShellServerUtilsTest.logsGoToLogcatAndTheHourlyFile"));

        // Logs go to /sdcard/<PKG_NAME>/log, in a file named by the current hour plus "_engine";
        // two writes in the same hour append to one file.
        ShellServerMain.PKG_NAME = "com.zenvania.logtest";
        File dir = new File("/sdcard/com.zenvania.logtest");
        boolean hadSdcard = new File("/sdcard").exists();
        try {
            String hour = new SimpleDateFormat("yyyy-MM-dd-HH").format(new Date());
            LogTool.writeLogToFile("one\n");
            LogTool.writeLogToFile("two\n");
            File file = new File(dir, "log/" + hour + "_engine");
            assertEquals("one\ntwo\n", new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        } finally {
            // PKG_NAME is reset and the created folders removed, /sdcard too if it did not exist
            // before.
            ShellServerMain.PKG_NAME = "";
            for (File f : new File(dir, "log").listFiles()) {
                f.delete();
            }
            new File(dir, "log").delete();
            dir.delete();
            if (!hadSdcard) {
                new File("/sdcard").delete();
            }
        }
    }
}
