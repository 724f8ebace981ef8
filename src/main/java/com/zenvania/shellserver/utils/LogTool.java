/*
 * Formats log messages and sends them to Logcat with a tag prefixed by [XXShellServer], gated by
 * the Checklist flags. When file logging is on, i also queues each message for writing to disk.
 * writeLog creates a three-thread pool on first use and gives every message to writeLogToFile,
 * which appends it to an hourly file under /sdcard/<package>/log/. Because up to three tasks can
 * append at once, lines in a file may not follow call order. Stack traces from both Throwable
 * overloads are logged through i.
 */
package com.zenvania.shellserver.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import com.zenvania.shellserver.Checklist;
import com.zenvania.shellserver.ShellServerMain;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LogTool {
    public final static boolean IS_LOG_D_TO_FILE = false;

    private static final String sLogDir = "/sdcard/com.xxAssistant/log/";

    /**
     * 生成log字符串
     */
    @SuppressLint("SimpleDateFormat")
    public static String changeLogToString(String tag, String msg) {
        // A new formatter is made on each call, so none is shared between pool threads;
        // SimpleDateFormat is not thread-safe.
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm:ss:SSS");
        // Produces [month-day hour:min:sec:millis] [pid-tid] [tag] [msg] followed by CRLF.
        return String.format("[%s] [%d-%d] [%s] [%s]",
                formatter.format(new Date(System.currentTimeMillis())),
                android.os.Process.myPid(),android.os.Process.myTid(), tag , msg)+ "\r\n";
    }

    public static void d(String tag, String format, Object... args) {
        if (Checklist.IS_LOG_DEBUG_OPEN) {
            // format and args follow String.format rules, and are only formatted when this flag is
            // on.
            Log.d("[XXShellServer]" + tag, String.format(format, args));
        }

        if (Checklist.IS_LOG_FILE_OPEN) {
        }
    }

    public static void d(String tag, Throwable e) {
        String stackString = getStackTraceString(e);
        // Debug-level stack traces are routed to i, so they obey the info and file flags rather
        // than the debug flag.
        i(tag, "%s", stackString);
    }

    /**
     * 导致本次调用的异常的堆栈信息
     *
     * @param throwable 异常类
     */
    public static String getStackTraceString(Throwable throwable) {
        // A null throwable gives an empty string. So does a null stack array, which also drops the
        // header already built.
        if (throwable == null) {
            return "";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(throwable.toString() + "\n");
        final StackTraceElement[] stackElements = throwable.getStackTrace();
        if (stackElements == null) {
            return "";
        }

        for (StackTraceElement stackElement : stackElements) {
            if (null != stackElement) {
                sb.append(stackElement.toString() + "\n");
            }
        }
        return sb.toString();
    }

    /**
     * When both flags are on, the message is formatted twice, once for each destination.
     */
    public static void i(String tag, String format, Object... args) {
        if (Checklist.IS_LOG_INFO_OPEN) {
            Log.i("[XXShellServer]" + tag, String.format(format, args));
        }
        if (Checklist.IS_LOG_FILE_OPEN) {
            writeLog("[XXShellServer]" + tag, String.format(format, args));
        }
    }

    public static void i(String tag, Throwable e) {
        String stackString = getStackTraceString(e);
        i(tag, "%s", stackString);
    }

    /**
     * Stays null until the first writeLog call. It is only read and assigned inside the
     * synchronized writeLog.
     */
    private static ExecutorService cachedThreadPool = null;

    public static synchronized void writeLog(final String tag, final String msg) {
        // Because writeLog is synchronized on the class, the pool is created only once, even when
        // the first calls race.
        if (cachedThreadPool == null) {
            cachedThreadPool = Executors.newFixedThreadPool(3);
        }
        cachedThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The timestamp is taken when a pool thread runs the task, not when i was called,
                // so it can lag behind a busy queue.
                writeLogToFile(changeLogToString(tag, msg));
            }
        });
    }

    /**
     * 在SD卡里保存log文件 路径/sdcard/包名/log/
     */
    @SuppressLint("SimpleDateFormat")
    public static void writeLogToFile(String content) {
        // One file per hour: the yyyy-MM-dd-HH stamp plus _engine names the file, so all writes in
        // the same hour append to it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH");
        String curDateHourString = formatter.format(new Date(System.currentTimeMillis()));
        PrintStream fout = null;
        try {
            // Falls back to the fixed package directory when PKG_NAME is empty or null.
            final String pkgName = TextUtils.isEmpty(ShellServerMain.PKG_NAME) ? "com.xxAssistant" : ShellServerMain.PKG_NAME;
            final String fixedLogDir = String.format("/sdcard/%s/log/", pkgName);
            File logDir = new File(fixedLogDir);
            if (!logDir.exists()) {
                // The result of mkdirs is ignored. If the directory still does not exist,
                // FileOutputStream throws and the catch below logs it.
                logDir.mkdirs();
            }
            File logFile = new File(fixedLogDir, curDateHourString + "_engine");

            // Opened in append mode, so each message adds to the current hour's file.
            fout = new PrintStream(new BufferedOutputStream(new FileOutputStream(logFile, true)));
            // getBytes uses the platform default charset.
            fout.write(content.getBytes());

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing flushes the buffered stream. Without it, the content would stay in the
            // buffer and never be written.
            if (null != fout) {
                try {
                    fout.close();
                } catch (Exception eClose) {
                }
            }
        }
    }

}
