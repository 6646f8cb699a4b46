/*
 * Stand-in for Flutter's MessageCodec (io.flutter.plugin.common), which only a Flutter build
 * supplies. It turns channel messages into bytes and back.
 */
package io.flutter.plugin.common;

import java.nio.ByteBuffer;

public interface MessageCodec<T> {
    /** Null encodes to a null buffer. */
    ByteBuffer encodeMessage(T message);

    /** A null buffer decodes to null. */
    T decodeMessage(ByteBuffer message);
}
