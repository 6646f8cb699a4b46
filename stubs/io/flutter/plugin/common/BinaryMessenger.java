/*
 * Stand-in for the Flutter engine's BinaryMessenger (io.flutter.plugin.common), which only a Flutter
 * build supplies. It carries encoded messages between Dart and platform channels by channel name.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface BinaryMessenger {
    /** Sends an encoded message to the handler of {@code channel}, ignoring any reply. */
    default void send(String channel, ByteBuffer message) {
        send(channel, message, null);
    }

    /** Sends an encoded message; {@code callback}, if not null, gets the encoded reply (null when nobody answers). */
    void send(String channel, ByteBuffer message, BinaryReply callback);

    /** Sets the handler of {@code channel}; null removes it. */
    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryReply {
        void reply(ByteBuffer reply);
    }

    interface BinaryMessageHandler {
        void onMessage(ByteBuffer message, BinaryReply reply);
    }
}
