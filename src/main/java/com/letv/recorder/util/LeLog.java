/*
 * Static logging front end that sends each message to Android's Log, to a LogFileWriter, or to
 * both, depending on the LogTarget passed. Info, debug, warn and verbose calls do nothing unless
 * isDeveloper is true. Error calls run regardless of that flag and put prefix in front of the
 * line. While isDeveloper is set, every line starts with the calling thread's name and id.
 */
package com.letv.recorder.util;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;

public class LeLog {
    private static boolean initialized = false;
    private static String prefix = new StringBuilder().toString();
    private static String url;
    public static boolean isDeveloper = true;
    /**
     * The hard-coded package segment is replaced by the current package name once init() runs.
     */
    static String logPath = "/Android/data/com.letv.recorder/push_stream";
    private static LogFileWriter fileWriter = new LogFileWriter();
    public static long timer;

    public static void w(String msg) {
        // These short forms fill in the push_stream tag and send output to both the console and
        // the file.
        w("push_stream", msg);
    }

    public static void w(String tag, String msg) {
        w(LogTarget.KLogConsoleFile, tag, msg);
    }

    public static void e(String msg, Throwable e) {
        if (e == null) {
            e(LogTarget.KLogConsoleFile, "push_stream", msg);
        } else {
            e(LogTarget.KLogConsoleFile, "push_stream", msg, e);
        }
    }

    public static void i(LogTarget target, String tag, String msg) {
        if (isDeveloper) {
            String line = getPrefix() + msg;
            // KLogFileOnly writes only to the file and KLogConsoleFile writes to both; any other
            // target goes to the console only.
            switch (target) {
                case KLogFileOnly:
                    fileWriter.info(tag, line);
                    return;
                case KLogConsoleFile:
                    Log.i(tag, line);
                    fileWriter.info(tag, line);
                    return;
                default:
                    Log.i(tag, line);
                    return;
            }
        }
    }

    public static void d(String msg) {
        d(LogTarget.KLogConsoleFile, "push_stream", msg);
    }

    /**
     * Unlike d(String), this tag-taking form writes only to the console.
     */
    public static void d(String tag, String msg) {
        d(LogTarget.KLogConsoleOnly, tag, msg);
    }

    public static void d(LogTarget target, String tag, String msg) {
        if (isDeveloper) {
            String line = getPrefix() + msg;
            switch (target) {
                case KLogFileOnly:
                    fileWriter.info(tag, line);
                    return;
                case KLogConsoleFile:
                    // Debug output goes through Log.i and fileWriter.info, so it is recorded at
                    // info level in both places.
                    Log.i(tag, line);
                    fileWriter.info(tag, line);
                    return;
                default:
                    Log.i(tag, line);
                    return;
            }
        }
    }

    public static void w(LogTarget target, String tag, String msg) {
        if (isDeveloper) {
            String line = getPrefix() + msg;
            switch (target) {
                case KLogFileOnly:
                    fileWriter.warn(tag, line);
                    return;
                case KLogConsoleFile:
                    Log.w(tag, line);
                    fileWriter.warn(tag, line);
                    return;
                default:
                    Log.w(tag, line);
                    return;
            }
        }
    }

    public static void v(LogTarget target, String tag, String msg) {
        if (isDeveloper) {
            String line = getPrefix() + msg;
            switch (target) {
                case KLogFileOnly:
                    fileWriter.verbose(tag, line);
                    return;
                case KLogConsoleFile:
                    Log.v(tag, line);
                    fileWriter.verbose(tag, line);
                    return;
                default:
                    Log.v(tag, line);
                    return;
            }
        }
    }

    public static void e(LogTarget target, String tag, String msg) {
        // Error logging skips the isDeveloper check. The console copy turns <br> markers into line
        // breaks, while the file copy keeps them as they are.
        String line = prefix + getPrefix() + msg;
        switch (target) {
            case KLogFileOnly:
                fileWriter.error(tag, line);
                return;
            case KLogConsoleFile:
                Log.e(tag, line.replaceAll("<br>", "\n"));
                fileWriter.error(tag, line);
                return;
            default:
                Log.e(tag, line.replaceAll("<br>", "\n"));
                return;
        }
    }

    public static void e(LogTarget target, String tag, String msg, Throwable e) {
        // The stack trace follows the message on a new line; when getStackTraceString returns an
        // empty string, only the message and the newline are logged.
        e(target, tag, msg + "\n" + getStackTraceString(e));
    }

    public static void logStackTrace(LogTarget target, String tag, String msg) {
        if (isDeveloper) {
            // The captured trace is logged at verbose level, with each frame indented by four
            // spaces on its own line.
            StringBuilder sb = new StringBuilder(getPrefix() + msg + " stacktrace:\n");
            for (StackTraceElement ste : Thread.currentThread().getStackTrace()) {
                sb.append("    " + ste + "\n");
            }
            v(target, tag, sb.toString());
        }
    }

    public static String getPrefix() {
        // For example, on a thread named main with id 1, the prefix is [main-1].
        return isDeveloper ? "[" + Thread.currentThread().getName() + "-" + Thread.currentThread().getId() + "]" : "";
    }

    public static String getStackTraceString(Throwable e) {
        if (e == null) {
            return "";
        }
        // Host lookup failures are logged without a stack trace
        Throwable cause = e;
        while (cause != null) {
            if (!(cause instanceof UnknownHostException)) {
                cause = cause.getCause();
            } else {
                return "";
            }
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, false);
        e.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static void setUrl(String url2) {
        url = url2;
    }

    public static String getUrl() {
        return url;
    }

    public static void init(Context context) {
        initialized = true;
        // This reads the package name that SystemUtils currently holds, so SystemUtils.setContext
        // must already have run for the path to contain the app's package.
        logPath = "/Android/data/" + SystemUtils.getPackageName() + "/push_stream";
    }

    public static void release() {
        initialized = false;
    }

    public static String getPath() {
        return fileWriter.getPath();
    }

    public static void setBanWrite(boolean isBan) {
        fileWriter.setBanWrite(isBan);
    }

    public static void freeLogFiles() {
        fileWriter.freeFiles();
    }
}
