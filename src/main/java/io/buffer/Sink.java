/*
 * Interface for a byte destination; close and flush come from Closeable and Flushable.
 */
package io.buffer;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/** Receives bytes taken from a Buffer. */
public interface Sink extends Closeable, Flushable {
    void write(Buffer source, long byteCount) throws IOException;

    Timeout timeout();
}
