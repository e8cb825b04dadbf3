package com.connectsdk.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

/**
 * The app's log. Each call goes to android.util.Log and is also kept in memory with its time, so
 * that the last lines can be attached to a feedback mail. Only the newest MAX_LINES are kept.
 */
public class Log {

    private static final int MAX_LINES = 300;
    private static final LinkedList<String> lines = new LinkedList<>();

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
        keep("I", tag, msg);
    }

    public static void i(String tag, String msg, Throwable tr) {
        android.util.Log.i(tag, msg, tr);
        keep("I", tag, msg + "\n" + android.util.Log.getStackTraceString(tr));
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
        keep("D", tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
        keep("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
        keep("E", tag, msg);
    }

    /**
     * The kept lines, oldest first, joined by newlines.
     */
    public static String getLastLines() {
        StringBuilder builder = new StringBuilder();
        synchronized (lines) {
            for (String line : lines) {
                if (builder.length() > 0) {
                    builder.append("\n");
                }
                builder.append(line);
            }
        }
        return builder.toString();
    }

    private static void keep(String level, String tag, String msg) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        String line = format.format(new Date(System.currentTimeMillis())) + " " + level + "/" + tag + ": " + msg;
        synchronized (lines) {
            lines.add(line);
            while (lines.size() > MAX_LINES) {
                lines.removeFirst();
            }
        }
    }
}
