/*
 * Maps debug, info and error to Log.d, Log.i and Log.e under the caller's tag; e logs like error
 * but without a throwable.
 */
package common;

import android.util.Log;

/**
 * The SDK's log sink; every call forwards to android.util.Log.
 */
public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
