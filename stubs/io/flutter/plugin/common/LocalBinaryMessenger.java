/*
 * Stand-in for the Flutter engine's messenger (the engine and the Dart side of every channel), which
 * only a running Flutter engine supplies. It keeps one handler per channel name and delivers each
 * message on the sender's thread; the reply comes back on whatever thread the handler replies from.
 */
package io.flutter.plugin.common;

import android.util.Log;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LocalBinaryMessenger implements BinaryMessenger {
    private static final String TAG = "LocalBinaryMessenger";
    private final Map<String, BinaryMessageHandler> handlers = new ConcurrentHashMap<>();

    /** Delivers the message to the channel's handler; with no handler, or when it throws, the reply is null. */
    @Override
    public void send(String channel, ByteBuffer message, BinaryReply callback) {
        BinaryReply reply = callback != null ? callback : r -> { };
        BinaryMessageHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.reply(null);
            return;
        }
        try {
            handler.onMessage(message, reply);
        } catch (RuntimeException e) {
            Log.e(TAG, "Handler of " + channel + " failed", e);
            reply.reply(null);
        }
    }

    @Override
    public void setMessageHandler(String channel, BinaryMessageHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }
}
