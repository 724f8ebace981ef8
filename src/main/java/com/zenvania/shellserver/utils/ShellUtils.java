/*
 * Runs shell commands. exec starts a new sh for each call, writes the command to its stdin and
 * closes it so sh exits afterwards. It drains stdout and stderr on two threads and returns
 * stderr's text followed by stdout's. getProcessByProcessBuilder starts the shell and returns null
 * on failure. RootShellProcess instead keeps one sh open across calls and uses STATUS_MARK with
 * readThroughStatus to find where each command's output ends. The two counters are only
 * incremented and logged by exec.
 */
package com.zenvania.shellserver.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShellUtils {

    private static final String TAG = "ShellUtils";

    static int sScreencapCount = 0;

    static int sNormalCmdCount = 0;

    /**
     * Put before the $? of the echo that ends each command on a persistent shell, so the status
     * line can be told from the command's own output.
     */
    static final String STATUS_MARK = "__STATUS__";

    /**
     * Reads every line through the marked status line, so none is left for the next command, and
     * returns the first without the mark: the command's own output if it printed any, otherwise
     * its status. null at the end of the stream.
     */
    static String readThroughStatus(DataInputStream in) throws IOException {
        // For echo hi, the lines are hi and then __STATUS__0: first is hi, the marker line is
        // consumed, and hi is returned. With no output, first is __STATUS__0 and 0 is returned.
        String first = in.readLine();
        String line = first;
        while (line != null && !line.contains(STATUS_MARK)) {
            line = in.readLine();
        }
        return first == null ? null : first.replace(STATUS_MARK, "");
    }

    public static String exec(String cmd) {
        String result = "";
        // Null or empty commands return "" without starting a shell.
        if (TextUtils.isEmpty(cmd)) {
            return result;
        }

        // Any command containing screencap anywhere in its text counts toward the screencap total.
        if (cmd.contains("screencap")){
            sScreencapCount++;
        }else {
            sNormalCmdCount++;
        }
        LogTool.i(TAG, "cmd = %s, sScreencapCount=%d, sNormalCmdCount=%d" , cmd, sScreencapCount, sNormalCmdCount );

        OutputStream out = null;
        InputStreamReader stdoutReader = null;
        InputStreamReader stderrReader = null;
        Process p = null;

        try {
            LogTool.i(TAG, "before create process");
            p = getProcessByProcessBuilder();
            // The shell could not start; getProcessByProcessBuilder has logged why.
            if (p == null) {
                return result;
            }
            out = p.getOutputStream();
            InputStream stdout = p.getInputStream();
            InputStream stderr = p.getErrorStream();

            out.write(cmd.getBytes());
            out.write('\n');
            out.flush();



            // Closing stdin gives sh end of input, so it exits after this one command and waitFor
            // below can return. Setting out to null keeps finally from closing it a second time.
            out.close();
            out = null;

            stdoutReader = new InputStreamReader(stdout);
            stderrReader = new InputStreamReader(stderr);

            // Both readers start before waitFor. That way neither pipe can fill up and stall the
            // child while this thread waits.
            stdoutReader.start();
            stderrReader.start();

            int exitValue = p.waitFor();
            LogTool.i(TAG, "Exit Value is %d", exitValue);

            // Joining after the exit makes sure all output is buffered before readAll is called.
            stdoutReader.join();
            stderrReader.join();

        } catch (IOException e) {
            // Exceptions are only logged. If the readers exist, whatever they have gathered is
            // still returned below.
            LogTool.i(TAG, e);
        } catch (InterruptedException e) {
            LogTool.i(TAG, e);
        }finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (stdoutReader != null) {
                stdoutReader.close();
            }

            if (stderrReader != null) {
                stderrReader.close();
            }

            if (p != null) {
                // Kills the shell if it is still alive, for example after an interrupted wait.
                p.destroy();
            }
        }

        if (stdoutReader != null && stderrReader != null) {
            // The two streams are not interleaved: stderr e and stdout o give "e\no\n", with
            // stderr always first.
            result = stderrReader.readAll() + stdoutReader.readAll();
        }

        return result;
    }

    /**
     * Starts a bare sh with stderr kept separate from stdout. Commands are sent later through its
     * stdin.
     */
    public static Process getProcessByProcessBuilder() {
        Process p = null;
        String shell = "sh";
        try {

            String[] cmd = {shell};
            ProcessBuilder probuilder = new ProcessBuilder(cmd);
            LogTool.i(TAG, "before probuilder.start()");
            p = probuilder.start();
        } catch (Exception e) {
            LogTool.i(TAG, e);
        }
        if (p == null) {
            LogTool.i(TAG, "process is null, sth wrong!!!!!");
        }
        return p;
    }

    @Deprecated
    public static class RootShellProcess {

        private Process mProcess;

        private DataInputStream dis = null;
        private DataInputStream errDis = null;

        private DataOutputStream dos = null;

        /**
         * If sh fails to start, the streams stay null and exec returns null.
         */
        public RootShellProcess() {
            try {
                mProcess = Runtime.getRuntime().exec("sh");

                dos = new DataOutputStream(mProcess.getOutputStream());
                dis = new DataInputStream(mProcess.getInputStream());
                errDis = new DataInputStream(mProcess.getErrorStream());

            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        /**
         * Synchronized with exec, so the streams are never closed mid-command. Clearing mProcess
         * makes a second destroy do nothing. A later exec writes to the closed stream, gets an
         * IOException, and returns null.
         */
        public synchronized void destroy() {
            if (null != mProcess) {

                try {
                    if (null != dos) {
                        dos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (null != dis) {
                        dis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (null != errDis) {
                        errDis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

                mProcess.destroy();

                mProcess = null;
            }
        }

        public synchronized String exec(String cmd) {
            try {
                if (null != dos) {
                    LogTool.i(TAG, "before write cmd");
                    // The trailing echo prints the mark joined with the command's exit status,
                    // which marks the end of this command's output.
                    dos.writeBytes(cmd + "\necho " + STATUS_MARK + "$?\n");
                    dos.flush();
                    return readThroughStatus(dis);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached when no shell was started or writing or reading failed.
            return null;
        }

        public synchronized Process getProcess() {
            return mProcess;
        }
    }

    /**
     * A thread that copies one stream into memory until end of stream. It is unrelated to
     * java.io.InputStreamReader, which this file does not import.
     */
    static class InputStreamReader extends Thread {

        private InputStream mInputStream;
        // Bytes, decoded only in readAll, so a character split between two reads stays whole.
        private ByteArrayOutputStream mContent;

        public InputStreamReader(InputStream inputStream) {
            this.mInputStream = inputStream;
            mContent = new ByteArrayOutputStream();
        }

        public void close() {
            // Closing while run is still reading makes the read throw. run catches that and keeps
            // what it already has.
            if (mInputStream != null) {
                try {
                    mInputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        public String readAll() {
            // Decodes the collected bytes with the platform default charset.
            return mContent.toString();
        }

        @Override
        public void run() {
            byte[] buffer = new byte[256];
            try {
                int readLen = 0;
                // read returns -1 at end of stream, which ends the loop.
                while ((readLen = mInputStream.read(buffer)) > 0) {
                    mContent.write(buffer, 0, readLen);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}
