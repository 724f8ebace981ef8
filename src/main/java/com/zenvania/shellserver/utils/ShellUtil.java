/*
 * Keeps one long-lived sh process behind a class-wide singleton and runs commands on it through
 * shared data streams. execCommand writes the command, then an echo of the status mark and $?, and
 * reads up to that marker with ShellUtils.readThroughStatus, so no leftover output is seen by the
 * next call. cap runs a caller-given command line on this shell and logs its timing. cap1 starts a
 * separate screencap process on each call. CommandResult holds the outcome code and message
 * strings.
 */
package com.zenvania.shellserver.utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;

@Deprecated
public class ShellUtil {

    public static final String COMMAND_LINE_END = "\n";
    private static final String TAG = "ScreenCapUtil";
    private static final int BUFFER_SIZE = 4096;

    private static ShellUtil sShellTool = null;
    private Process mProcess = null;
    private DataInputStream mDataInputStream = null;
    private DataOutputStream mDataOutputStream = null;

    private ShellUtil() {
        try {
            // If starting sh fails, both streams stay null. execCommand then hits a
            // NullPointerException on its first write, catches it, and returns
            // EXEC_FAILED_EXCEPTION.
            mProcess = Runtime.getRuntime().exec("sh");

            // 创建 DataInputStream 和 DataOutputStream 对象。
            mDataInputStream = new DataInputStream(mProcess.getInputStream());
            mDataOutputStream = new DataOutputStream(mProcess.getOutputStream());
        } catch (Exception e) {
            LogTool.i(TAG, e);
        }
    }

    /**
     * The instance is created under the class lock, so concurrent first calls all get the same
     * shell.
     */
    public static ShellUtil getInstance() {
        synchronized (ShellUtil.class) {
            if (sShellTool == null) {
                synchronized (ShellUtil.class) {
                    sShellTool = new ShellUtil();
                }
            }
            return sShellTool;
        }
    }

    /**
     * @param picname 要执行的截屏命令
     * @desc 使用adb机器截屏方法
     */
    public void cap(String picname) {
        long start = System.currentTimeMillis();
        // picname is run as the entire command line, not just a file name.
        CommandResult result = execCommand(picname);
        // mErrorMsg is always empty here, because execCommand never reads the shell's stderr.
        LogTool.i(TAG, "screencap result,%d, %s, %s", result.mResult, result.mSucMsg, result.mErrorMsg);
        LogTool.i(TAG, "execCommand cost %d.", System.currentTimeMillis() - start);
    }

    /**
     * @param picname 截图保存路径
     * @desc 另外一种截屏方式
     */
    public void cap1(String picname) {
        try {
            long start = System.currentTimeMillis();
            // The process is not awaited and its output is never read, so the logged cost covers
            // only starting it.
            Runtime.getRuntime().exec("screencap " + picname);
            LogTool.i(TAG, "Runtime cost %d.", System.currentTimeMillis() - start);
        } catch (Exception e) {
            LogTool.i(TAG, e);
        }
    }

    /**
     * @desc 系统执行命令的方式
     */
    public CommandResult execCommand(String command) {
        DataInputStream is = mDataInputStream;
        DataOutputStream os = mDataOutputStream;
        CommandResult commandResult = new CommandResult();
        try {
            LogTool.i(TAG, "ShellUtil exec cmd :%s\n\n", command);
            os.writeBytes(command + COMMAND_LINE_END);
            os.writeBytes("echo " + ShellUtils.STATUS_MARK + "$?");
            os.writeBytes(COMMAND_LINE_END);
            os.flush();
            // Only the first line is kept. If ls prints a and b, the result is a. If a command
            // prints nothing, the result is its exit status, such as 0.
            String readline = ShellUtils.readThroughStatus(is);
            LogTool.i(TAG, "ShellUtil execute finish:%s", readline);
            // EXEC_SUCCESS means only that the write and read did not throw, not that the command succeeded.
            commandResult.setResult(CommandResult.EXEC_SUCCESS);
            // null means the shell's stdout has ended, and it is stored as an empty string.
            commandResult.setSucMsg(readline == null ? "" : readline);
        } catch (Exception e) {
            LogTool.i(TAG, e);
            commandResult.setResult(CommandResult.EXEC_FAILED_EXCEPTION);
        }
        return commandResult;
    }

    /**
     * Setters return this so they can be chained. mResult starts at 0, which equals EXEC_SUCCESS.
     */
    public static class CommandResult {
        /**
         * 执行成功
         */
        public final static int EXEC_SUCCESS = 0;
        /**
         * 执行未知异常
         */
        public final static int EXEC_FAILED_EXCEPTION = -9998;
        /**
         * 执行失败、没有root
         */
        public final static int EXEC_FAILED_NO_ROOT = -9999;

        public int mResult;
        public String mSucMsg = "";
        public String mErrorMsg = "";

        public CommandResult setResult(int result) {
            mResult = result;
            return this;
        }

        public String getErrorMsg() {
            return this.mErrorMsg;
        }

        public int getResult() {
            return this.mResult;
        }

        public String getSucMsg() {
            return this.mSucMsg;
        }

        public CommandResult setErrorMsg(String errorMsg) {
            this.mErrorMsg = errorMsg;
            return this;
        }

        public CommandResult setSucMsg(String sucMsg) {
            this.mSucMsg = sucMsg;
            return this;
        }

        @Override
        public String toString() {
            // For example, 0, ok, with an empty error message, prints as "0, ok, ".
            return String.valueOf(mResult) + ", " + mSucMsg + ", " + mErrorMsg;
        }
    }
}
