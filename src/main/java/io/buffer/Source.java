/*
 * Interface for a byte supplier; close comes from Closeable, and each source has its own Timeout.
 */
package io.buffer;

import java.io.Closeable;
import java.io.IOException;

/** Supplies bytes into a Buffer; read returns the count read, or -1 at end of stream. */
public interface Source extends Closeable {
    long read(Buffer sink, long byteCount) throws IOException;

    Timeout timeout();
}
