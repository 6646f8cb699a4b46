/*
 * Stand-in for the OpenRUM agent's handler instrumentation (outside code that no registry serves).
 * Each helper does exactly the Android call it wraps; the begin/end markers record nothing.
 */
package com.openrum.sdk.agent.engine.external;

import android.os.Handler;
import android.os.Message;

public final class AsynchronousInstrumentation {
    private AsynchronousInstrumentation() {
    }

    public static boolean sendMessage(Handler handler, Message msg) {
        return handler.sendMessage(msg);
    }

    public static void handlerMessageBegin(Object handler, Message msg) {
    }

    public static void handlerMessageEnd() {
    }
}
