// Stand-in for the Anymote client library (not served by any registry here): its log, forwarding to android.util.Log.
package com.entertailion.java.anymote.util;

/**
 * Forwards to android.util.Log.
 */
public class Log {

    public static void i(String tag, String msg) {
        android.util.Log.i(tag, msg);
    }
}
