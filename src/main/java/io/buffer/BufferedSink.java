/*
 * Buffered byte sink that is also a WritableByteChannel. It has byte, byte-string and UTF-8
 * writes, a flush, and writeAll, which takes a Source and returns a long.
 */
package io.buffer;

import java.nio.channels.WritableByteChannel;

public interface BufferedSink extends Sink, WritableByteChannel {
    BufferedSink write(byte[] source);

    BufferedSink c(int value);

    /**
     * Offset and count come before the array here, unlike OutputStream.write.
     */
    BufferedSink write(int offset, int byteCount, byte[] source);

    @Override
    void flush();

    BufferedSink g(long value);

    BufferedSink writeUtf8(String string);

    BufferedSink k(long value);

    BufferedSink p(int value);

    BufferedSink write(ByteSequence byteString);

    BufferedSink s(int value);

    long writeAll(Source source);
}
