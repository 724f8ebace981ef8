package com.zenvania.shellserver;

/**
 * The shell server's log switches: logcat on, file logging off.
 */
public class Checklist {
    public static final boolean IS_LOG_DEBUG_OPEN = true;
    public static final boolean IS_LOG_INFO_OPEN = true;
    public static final boolean IS_LOG_FILE_OPEN = false;
}
