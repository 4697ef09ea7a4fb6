/*
 * Buffered byte source that is also a ReadableByteChannel. It exposes its backing Buffer and
 * offers reads of bytes, byte strings and strings, plus option selection. Several methods declare
 * EOFException for input that ends too soon.
 */
package io.buffer;

import java.io.EOFException;
import java.nio.channels.ReadableByteChannel;
import java.nio.charset.Charset;

public interface BufferedSource extends Source, ReadableByteChannel {
    String f() throws EOFException;

    void h(long byteCount) throws EOFException;

    ByteSequence readByteString(long byteCount) throws EOFException;

    String l(long byteCount) throws EOFException;

    /**
     * Direct access to the backing Buffer, for callers that work on it without going through the
     * read methods.
     */
    Buffer buffer();

    void n(long byteCount) throws EOFException;

    boolean exhausted();

    short q() throws EOFException;

    long t() throws EOFException;

    String readString(Charset charset);

    byte readByte() throws EOFException;

    int select(Options options);

    int z() throws EOFException;
}
