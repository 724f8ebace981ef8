/*
 * Builds Android activity-manager command lines to open a URL, send a broadcast, and start or stop
 * a service, and runs each one through ShellUtils.exec, which feeds it to a new sh process.
 * Caller-supplied arguments are single-quoted first, so shell metacharacters reach am as plain
 * text. stopService can instead kill a pid directly when the process runs as root. Command output
 * is either logged or dropped, and is never returned to the caller.
 */
package com.zenvania.shellserver.utils;

import android.text.TextUtils;

import java.util.Locale;

public class AmUtils {

    private static final String TAG = "AmUtils";

    /***
     *
     * @param url 网页的url
     */
    public static void openWebview(String url){
        if(!TextUtils.isEmpty(url)){
            //am start -a android.intent.action.VIEW -d http://www.baidu.com
            // url 加单引号，避免 & ; 等字符被 shell 解析
            final String cmd = "am start -a android.intent.action.VIEW -d '" + url.replace("'", "'\\''") + "'";
            // The output of am is dropped without logging. A null or empty url skips the call
            // entirely.
            ShellUtils.exec(cmd);
        }
    }

    /**
     * 发送广播
     * @param action 广播名
     */
    public static void sendBroadcast(String action){

        // Quoting turns an action such as a.b;x into 'a.b;x', so the semicolon stays part of the
        // action instead of splitting the command.
        String startBroadcastCmd = String.format("am broadcast -a %s", shellQuote(action));
        LogTool.i(TAG, "startBroadcastCmd = %s", startBroadcastCmd);
        final String sendBroadcastResult = ShellUtils.exec(startBroadcastCmd);
        LogTool.i(TAG, "sendBroadcastResult = %s", sendBroadcastResult);
    }

    /**
     * Passing null for both extras makes the four-argument form skip its -e branch.
     */
    public static void startService(String appPkgName, String service) {
        startService(appPkgName,service,null,null);

    }
    /**
     *
     * @param appPkgName 包名
     * @param service 类名
     */
    public static void startService(String appPkgName, String service, String param,String value) {
        // Each part is quoted on its own and the shell joins them, so com.x and .Svc become am
        // startservice -n 'com.x'/'.Svc', which am sees as com.x/.Svc.
        String startProcessCmd = String.format(
                Locale.getDefault(),"am startservice -n %s/%s", shellQuote(appPkgName), shellQuote(service));
        // The string extra is added only when both param and value are non-empty. If either one is
        // missing, the pair is silently left out.
        if ( !TextUtils.isEmpty(param)&& !TextUtils.isEmpty(value)){
            startProcessCmd = String.format(
                    Locale.getDefault(),"am startservice -n %s/%s -e %s %s", shellQuote(appPkgName), shellQuote(service),shellQuote(param),shellQuote(value));
        }
        LogTool.i(TAG, "TEngineServer trying to start service cmd=%s", startProcessCmd);

        final String startServiceRet = ShellUtils.exec(startProcessCmd);
        LogTool.i(TAG, "TEngineServer startServiceRet = %s", startServiceRet);
    }

    /**
     *
     * @param pkgName 包名
     * @param name  类名
     * @param pid   此进程的pid
     */
    public static void stopService(String pkgName, String name, int pid) {
        // 如果提供pid且当前用户为root，就用 kill 方式杀死对应pid
        if (pid != 0 && android.os.Process.myUid() == 0) {
            // kill -9 sends SIGKILL, so the service gets no stop callback. pkgName and name are
            // not used on this path, and the output is not logged.
            final String cmd = String.format("kill -9 %d", pid);
            ShellUtils.exec(cmd);
        } else {
            // Taken when pid is 0 or the process is not root.
            String stopCmd = String.format("am stopservice -n %s/%s", shellQuote(pkgName), shellQuote(name));
            LogTool.i(TAG, "stopCmd = %s", stopCmd);
            String stopServiceRet = ShellUtils.exec(stopCmd);
            LogTool.i(TAG, "stopServiceRet = %s", stopServiceRet);
        }
    }

    /**
     * 用单引号包裹参数，避免 & ; 等字符被 shell 解析
     */
    private static String shellQuote(String arg) {
        // String.valueOf turns a null arg into the literal text 'null'. Each ' becomes '\'' (close
        // quote, escaped quote, reopen), so it's becomes 'it'\''s'.
        return "'" + String.valueOf(arg).replace("'", "'\\''") + "'";
    }
}
