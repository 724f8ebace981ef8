/*
 * Tests the socket message channel, the file helpers and the device checks in this package against
 * a real loopback connection, a temporary folder and the Robolectric device shadow. The socket
 * tests call connect first to set the three socket fields, then close them through closeAll at the
 * end. After each read they check the error code that Channel keeps between calls: 0 after a good
 * read, 1 when the peer has closed, 2 on a timeout and 3 for a bad header. The file tests cover
 * written, appended, copied and missing files, and null inputs.
 */
package com.zenvania.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Framed socket messages, file helpers and device checks. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * JUnit gives each test a new empty directory and deletes it after the test, so file names can
     * repeat across tests.
     */
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * Set only by connect, so each socket test must call connect before using these fields.
     */
    private ASocket mServer;
    private ASocket mClient;
    private ASocket mPeer;

    private void connect() throws Exception {
        int port;
        // Binding to port 0 lets the system choose a free port. The probe is then closed so the
        // test server can bind that same number.
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        mServer = new ASocket.SSServerSocket(port);
        mClient = new ASocket.SSSocket();
        mClient.connect(new InetSocketAddress("127.0.0.1", port));
        // Runs after the client connect so that a pending connection is waiting to be accepted.
        mPeer = mServer.accept();
    }

    private void closeAll() throws Exception {
        mClient.close();
        mPeer.close();
        mServer.close();
    }

    @Test
    public void framedMessagesCrossASocketBothWays() throws Exception {
        connect();
        Channel.write(mClient.getOutputStream(), "你好 world");
        assertEquals("你好 world", Channel.read(mPeer.getInputStream()));
        // A successful read is expected to reset the shared error code to 0.
        assertEquals(0, Channel.getError());

        // 700 numbered entries give a message of several kilobytes, so one read must rebuild the
        // whole frame.
        StringBuilder big = new StringBuilder();
        for (int i = 0; i < 700; i++) {
            big.append("消息").append(i);
        }
        Channel.write(mPeer.getOutputStream(), big.toString());
        assertEquals(big.toString(), Channel.read(mClient.getInputStream()));

        // Closing only the far end makes the client's next read hit end of stream, which reports
        // error 1.
        mPeer.close();
        assertNull(Channel.read(mClient.getInputStream()));
        assertEquals(1, Channel.getError());
        closeAll();
    }

    @Test
    public void readReportsTimeoutAndBadHeader() throws Exception {
        connect();
        // Nothing has been sent yet, so after 200 ms the read gives up and reports error 2.
        mClient.setTimeout(200);
        assertNull(Channel.read(mClient.getInputStream()));
        assertEquals(2, Channel.getError());

        OutputStream out = mPeer.getOutputStream();
        // The header is not in the form the reader accepts, so the read returns null with error 3.
        out.write("x1;ab".getBytes(StandardCharsets.UTF_8));
        out.flush();
        assertNull(Channel.read(mClient.getInputStream()));
        assertEquals(3, Channel.getError());

        // A run of zero bytes is also rejected as a bad header instead of being read as a message.
        out.write(new byte[2048]);
        out.flush();
        assertNull(Channel.read(mClient.getInputStream()));
        assertEquals(3, Channel.getError());
        closeAll();
    }

    @Test
    public void filesAreReadWrittenCopiedAndChanged() throws Exception {
        File file = new File(mFolder.getRoot(), "a.txt");
        assertTrue(FileUtils.writeFile(file.getPath(), "\nline1\n", false));
        assertTrue(FileUtils.writeFile(file.getPath(), "行2\n", true));
        // The leading blank line is dropped, lines are joined with \r\n, and no separator follows
        // the last line.
        assertEquals("line1\r\n行2", FileUtils.readFile(file.getPath(), "utf-8").toString());
        assertTrue(FileUtils.isExist(file.getPath()));

        byte[] bytes = "bytes 字".getBytes(StandardCharsets.UTF_8);
        assertEquals("bytes 字", FileUtils.readFile(new ByteArrayInputStream(bytes), null));
        assertArrayEquals(bytes, FileUtils.readFileByteArray(new ByteArrayInputStream(bytes)));

        File saved = new File(mFolder.getRoot(), "b.txt");
        assertTrue(FileUtils.saveContent("saved", new FileOutputStream(saved), null));
        assertTrue(FileUtils.copy(saved.getPath(), file.getPath()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));
        // Copying a file onto itself is expected to succeed and leave its bytes unchanged.
        assertTrue(FileUtils.copy(saved.getPath(), saved.getPath()));
        assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(saved.toPath()));

        assertTrue(FileUtils.changMode(saved, true, true, true, true));
        assertTrue(saved.canExecute());
        // Closing a null stream counts as success.
        assertTrue(FileUtils.close((java.io.InputStream) null));
    }

    @Test
    public void missingFilesGiveEmptyResults() {
        File missing = new File(mFolder.getRoot(), "missing.txt");
        assertEquals("", FileUtils.readFile(missing.getPath(), "utf-8").toString());
        assertFalse(FileUtils.isExist(missing));
        File kept = new File(mFolder.getRoot(), "c.txt");
        assertTrue(FileUtils.writeFile(kept.getPath(), "kept", false));
        // A missing second path makes copy fail and leaves the first file as it was.
        assertFalse(FileUtils.copy(kept.getPath(), missing.getPath()));
        assertEquals("kept", FileUtils.readFile(kept.getPath(), "utf-8").toString());
        assertFalse(FileUtils.changMode(missing, true, true, true, true));
        assertFalse(FileUtils.saveContent("x", null, null));
        assertNull(FileUtils.readFileByteArray(null));
    }

    @Test
    public void deviceChecksUseTheirFixedPaths() throws Exception {
        // This machine has no /system/build.prop, so the cpu checks find no abi.
        assertEquals("", DeviceCheck.getCpuAbi());
        assertFalse(DeviceCheck.isARMCpu() || DeviceCheck.isX86Cpu() || DeviceCheck.isARM64Cpu());

        // The expected result is worked out from the same six su paths, so the test holds whether
        // or not this machine has them.
        boolean su = false;
        for (String path : new String[]{"/system/bin/su", "/system/xbin/su", "/system/sbin/su", "/su/bin/su", "/sbin/su", "/bin/su"}) {
            su |= new File(path).canExecute();
        }
        assertEquals(su, DeviceCheck.isRooted());

        assertFalse(DeviceCheck.isGPDroid());
        // Robolectric changes Build.DEVICE only for this test, which turns the check true.
        ShadowBuild.setDevice("gpdroidp");
        assertTrue(DeviceCheck.isGPDroid());

        assertFalse(DeviceCheck.isOppoSystem());
    }
}
