/*
 * Sink with two modes chosen by constructor. Mode 0 decorates another sink and runs each write,
 * flush and close between enter and exit of an AsyncTimeout, so an overrun surfaces as an
 * InterruptedIOException. Its writes go out in chunks of whole segments that total about 64 KiB.
 * Mode 1 copies buffer segments straight to an OutputStream, calling its Timeout's throwIfReached
 * before each segment and recycling drained segments.
 */
package io.buffer;

import java.io.IOException;
import java.io.OutputStream;
import stream.StreamTimeout;
import util.ClipboardUtils;

public final class TimeoutSink implements Sink {
    // 0: target is the AsyncTimeout guarding the sink in partner; 1: target is an OutputStream, partner its Timeout.
    public final int type;
    public final Object target;
    public final Object partner;

    /**
     * Every mode 0 method casts target to AsyncTimeout, so the StreamTimeout given here has to be
     * one.
     */
    public TimeoutSink(StreamTimeout asyncTimeout, TimeoutSink timeoutSink) {
        this.type = 0;
        this.target = asyncTimeout;
        this.partner = timeoutSink;
    }

    public TimeoutSink(OutputStream out, StreamTimeout timeout) {
        this.type = 1;
        this.target = out;
        this.partner = timeout;
    }

    @Override
    public final void write(Buffer source, long byteCount) {
        try {
            switch (type) {
                case 0: {
                    ClipboardUtils.checkParameterNotNull(source, "source");
                    // Checks byteCount against the buffer's size before any bytes move.
                    ClipboardUtils.checkOffsetAndCount(source.size, 0L, byteCount);
                    long remaining = byteCount;
                    // Each pass writes one chunk under its own enter/exit pair, so the timeout
                    // limits a chunk rather than the whole call. The partner's write consumes
                    // those bytes, so the next pass starts again from source.head.
                    while (remaining > 0) {
                        long toWrite = 0;
                        Segment s = source.head;
                        ClipboardUtils.checkNotNull(s);
                        // Sums segment lengths from the head until the total reaches 65536 or
                        // covers what remains. Example: remaining=100000 over 8192-byte segments
                        // takes 8 segments, 65536 bytes; remaining=5000 is capped to 5000.
                        while (true) {
                            if (toWrite < 65536) {
                                toWrite += s.limit - s.pos;
                                if (toWrite >= remaining) {
                                    toWrite = remaining;
                                    break;
                                }
                                s = s.next;
                                ClipboardUtils.checkNotNull(s);
                            } else {
                                break;
                            }
                        }
                        AsyncTimeout asyncTimeout = (AsyncTimeout) target;
                        asyncTimeout.enter();
                        try {
                            // The wrapped call may throw IOException without declaring it.
                            ((Sink) partner).write(source, toWrite);
                        } catch (IOException e) {
                            // An I/O failure becomes a timeout exception with the original as
                            // cause when exit reports the timer fired; otherwise it propagates
                            // unchanged.
                            throw asyncTimeout.exit() ? asyncTimeout.newTimeoutException(e) : e;
                        } catch (Throwable th) {
                            // Any other throwable still exits, so the node is not left queued, and
                            // is then rethrown as is.
                            asyncTimeout.exit();
                            throw th;
                        }
                        // A write that completed but ran past the timeout still fails, with no
                        // cause attached.
                        if (asyncTimeout.exit()) {
                            throw asyncTimeout.newTimeoutException(null);
                        }
                        remaining -= toWrite;
                    }
                    return;
                }
                default: {
                    ClipboardUtils.checkParameterNotNull(source, "source");
                    ClipboardUtils.checkOffsetAndCount(source.size, 0L, byteCount);
                    while (byteCount > 0L) {
                        ((Timeout) partner).throwIfReached();
                        Segment head = source.head;
                        ClipboardUtils.checkNotNull(head);
                        // Copies at most the head segment's readable bytes. Example:
                        // byteCount=10000 with 8192 bytes in the head writes 8192 now and 1808
                        // from the next segment.
                        int toCopy = (int) Math.min(byteCount, head.limit - head.pos);
                        ((OutputStream) target).write(head.data, head.pos, toCopy);
                        // The read position and the buffer size move together, so the Buffer
                        // matches what the stream has received if a later write throws.
                        int pos = head.pos += toCopy;
                        long copied = toCopy;
                        byteCount -= copied;
                        source.size -= copied;
                        // A fully drained head is unlinked and returned to the pool, and is not
                        // touched again afterwards.
                        if (pos == head.limit) {
                            source.head = head.pop();
                            SegmentPool.recycle(head);
                        }
                    }
                    return;
                }
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final void flush() {
        try {
            switch (type) {
                // Flush and close in mode 0 use the same enter/exit pattern as write, without
                // chunking.
                case 0: {
                    AsyncTimeout asyncTimeout = (AsyncTimeout) target;
                    asyncTimeout.enter();
                    try {
                        ((Sink) partner).flush();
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
                    ((OutputStream) target).flush();
                    return;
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
                        ((Sink) partner).close();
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
                    ((OutputStream) target).close();
                    return;
            }
        } catch (Throwable undeclared) {
            throw sneakyThrow(undeclared);
        }
    }

    @Override
    public final Timeout timeout() {
        // Mode 0 exposes the AsyncTimeout itself and mode 1 the Timeout it was given, so changes
        // made through this object govern the guarded calls.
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
                return "AsyncTimeout.sink(" + partner + ")";
            default:
                return "sink(" + target + ")";
        }
    }

    // Rethrows checked exceptions that the interface methods do not declare.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
