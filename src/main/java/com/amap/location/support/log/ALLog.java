/*
 * Forwards each call to android.util.Log: d always logs under the fixed tag ALLog, while e and w
 * take the caller's tag; d and the two-argument e pass an empty message with the throwable.
 */
package com.amap.location.support.log;

import android.util.Log;

/** The location layer's log, written to android.util.Log. */
public class ALLog {
    private static final String TAG = "ALLog";

    public static void d(Throwable t) {
        Log.d(TAG, "", t);
    }

    public static void e(String tag, Throwable t) {
        Log.e(tag, "", t);
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public static void w(String tag, Throwable t) {
        Log.w(tag, t);
    }

    /**
     * Returns the trace as text and logs nothing.
     */
    public static String getStackTraceString(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
