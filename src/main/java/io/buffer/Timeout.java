/*
 * Holds a per-call timeout and an optional absolute deadline; owners check them through
 * throwIfReached.
 */
package io.buffer;

import java.io.IOException;
import java.io.InterruptedIOException;

/** Limits for I/O calls: timeoutNanos per call (0: none) and an optional System.nanoTime() deadline. */
public class Timeout {
    public long timeoutNanos;
    public boolean hasDeadline;
    public long deadlineNanoTime;

    public long deadlineNanoTime() {
        if (!hasDeadline) {
            throw new IllegalStateException("No deadline");
        }
        return deadlineNanoTime;
    }

    /** Throws when the thread was interrupted or the deadline has passed. */
    public void throwIfReached() throws IOException {
        if (Thread.interrupted()) {
            // Thread.interrupted() clears the flag, so it is set again before throwing, which
            // keeps the interrupt visible to callers further up.
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("interrupted");
        }
        // Subtracting before comparing stays correct when nanoTime values wrap around.
        if (hasDeadline && deadlineNanoTime - System.nanoTime() <= 0) {
            throw new InterruptedIOException("deadline reached");
        }
    }
}
