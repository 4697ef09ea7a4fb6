/*
 * Source counterpart of TimeoutSink, with the same two modes. Mode 0 delegates each read and close
 * to another source between enter and exit of an AsyncTimeout, and turns an overrun into an
 * InterruptedIOException. Mode 1 reads from an InputStream into a segment of the destination
 * Buffer, at most that segment's free space per call, and returns -1 at end of stream.
 */
package io.buffer;

import java.io.IOException;
import java.io.InputStream;
import stream.StreamTimeout;
import util.ClipboardUtils;

public final class TimeoutSource implements Source {
    // 0: target is the AsyncTimeout guarding the source in partner; 1: target is an InputStream, partner its Timeout.
    public final int type;
    public final Object target;
    public final Object partner;

    /**
     * Mode 0 methods cast the StreamTimeout to AsyncTimeout, so it has to be one.
     */
    public TimeoutSource(StreamTimeout asyncTimeout, TimeoutSource timeoutSource) {
        this.type = 0;
        this.target = asyncTimeout;
        this.partner = timeoutSource;
    }

    public TimeoutSource(InputStream in, Timeout timeout) {
        this.type = 1;
        this.target = in;
        this.partner = timeout;
    }

    @Override
    public final long read(Buffer sink, long byteCount) {
        try {
            switch (type) {
                case 0: {
                    ClipboardUtils.checkParameterNotNull(sink, "sink");
                    AsyncTimeout asyncTimeout = (AsyncTimeout) target;
                    // Unlike the sink's writes, a read is not split up; the single delegated read
                    // is timed as a whole.
                    asyncTimeout.enter();
                    long read;
                    try {
                        // The wrapped call may throw IOException without declaring it.
                        read = ((Source) partner).read(sink, byteCount);
                    } catch (IOException e) {
                        // An I/O failure counts as a timeout only when exit reports one; the
                        // original exception becomes the cause.
                        throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    // A read that returned but overran the timeout still throws, though its bytes
                    // may already be in sink.
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return read;
                }
                default: {
                    ClipboardUtils.checkParameterNotNull(sink, "sink");
                    long result = 0L;
                    // A zero byteCount returns 0 without touching the stream or the timeout.
                    if (byteCount != 0L) {
                        if (byteCount < 0L) {
                            throw new IllegalArgumentException("byteCount < 0: " + byteCount);
                        }
                        try {
                            ((Timeout) partner).throwIfReached();
                            Segment tail = sink.writableSegment(1);
                            // 8192 is the capacity of a segment.
                            int maxToCopy = (int) Math.min(byteCount, 8192 - tail.limit);
                            int bytesRead = ((InputStream) target).read(tail.data, tail.limit, maxToCopy);
                            if (bytesRead == -1) {
                                // At end of stream an empty tail is unlinked and pooled before -1
                                // is returned.
                                if (tail.pos == tail.limit) {
                                    sink.head = tail.pop();
                                    SegmentPool.recycle(tail);
                                }
                                result = -1L;
                            } else {
                                // Only a successful read moves limit and size, each by exactly the
                                // bytes read.
                                tail.limit += bytesRead;
                                result = bytesRead;
                                sink.size += result;
                            }
                        } catch (AssertionError e) {
                            // AssertionErrors that ClipboardUtils.isIoFailure accepts are rethrown
                            // as IOException; any other is rethrown unchanged.
                            if (ClipboardUtils.isIoFailure(e)) {
                                throw new IOException(e);
                            }
                            throw e;
                        }
                    }
                    return result;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void close() {
        try {
            switch (type) {
                case 0: {
                    AsyncTimeout asyncTimeout = (AsyncTimeout) target;
                    asyncTimeout.enter();
                    try {
                        ((Source) partner).close();
                    } catch (IOException e) {
                        throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                    } catch (Throwable th) {
                        asyncTimeout.exit();
                        throw th;
                    }
                    if (asyncTimeout.exit()) {
                        throw asyncTimeout.newTimeoutException(null);
                    }
                    return;
                }
                default:
                    ((InputStream) target).close();
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final Timeout timeout() {
        // Mode 0 returns the AsyncTimeout itself, mode 1 the Timeout passed in.
        switch (type) {
            case 0:
                return (AsyncTimeout) target;
            default:
                return (Timeout) partner;
        }
    }

    @Override
    public final String toString() {
        switch (type) {
            case 0:
                return "AsyncTimeout.source(" + partner + ")";
            default:
                return "source(" + target + ")";
        }
    }

    // Rethrows checked exceptions that the interface methods do not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
