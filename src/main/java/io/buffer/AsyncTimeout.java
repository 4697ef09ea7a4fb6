/*
 * Times one operation by placing itself on a static, time-sorted linked queue. The queue starts at
 * a sentinel instance, and a Watchdog thread is started the first time the queue is created. enter
 * and exit must come in pairs around the guarded call: enter computes the absolute expiry and
 * inserts the node, and exit unlinks it. exit returns true only when the node is no longer found
 * in the queue, and TimeoutSink and TimeoutSource treat that as a timeout.
 */
package io.buffer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.concurrent.TimeUnit;
import util.ClipboardUtils;

public class AsyncTimeout extends Timeout {
    /**
     * Sentinel at the front of the pending queue, never a real timeout; null until the first enter
     * that has a timeout, and read and written under the class lock.
     */
    public static AsyncTimeout head;
    public static final long IDLE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(60L);
    public static final long IDLE_TIMEOUT_NANOS = TimeUnit.MILLISECONDS.toNanos(IDLE_TIMEOUT_MILLIS);
    /**
     * True between an enter that queued this node and its exit; a second enter while set throws.
     */
    public boolean inQueue;
    public AsyncTimeout next;
    /**
     * Absolute System.nanoTime value at which this node expires.
     */
    public long timeoutAt;

    public final void enter() {
        if (this.inQueue) {
            throw new IllegalStateException("Unbalanced enter/exit");
        }
        long timeoutNanos = this.timeoutNanos;
        boolean hasDeadline = this.hasDeadline;
        // With neither a timeout nor a deadline nothing is queued, inQueue stays false and the
        // matching exit returns false.
        if (timeoutNanos == 0 && !hasDeadline) {
            return;
        }
        this.inQueue = true;
        Class<AsyncTimeout> cls = AsyncTimeout.class;
        synchronized (cls) {
            if (head == null) {
                head = new AsyncTimeout();
                new Watchdog().start();
            }
            long now = System.nanoTime();
            long ourTimeout;
            if (timeoutNanos != 0 && hasDeadline) {
                // When both are set the earlier one wins. Example: now=100, timeoutNanos=50,
                // deadline 130 gives 100+min(50,30)=130.
                ourTimeout = now + Math.min(timeoutNanos, deadlineNanoTime() - now);
            } else if (timeoutNanos != 0) {
                ourTimeout = now + timeoutNanos;
            } else if (hasDeadline) {
                ourTimeout = deadlineNanoTime();
            } else {
                // Unreachable, since the case with neither set returned early above.
                throw new AssertionError();
            }
            this.timeoutAt = ourTimeout;
            long remainingNanos = ourTimeout - now;
            // The queue is kept sorted by remaining time; insert before the first later entry.
            AsyncTimeout prev = head;
            while (true) {
                ClipboardUtils.checkNotNull(prev);
                // Remaining times are compared as differences from now, which keeps the order
                // correct even if nanoTime values overflow. The strict less-than places a node
                // after entries with equal time.
                if (prev.next == null || remainingNanos < prev.next.timeoutAt - now) {
                    break;
                }
                prev = prev.next;
            }
            this.next = prev.next;
            prev.next = this;
            // A new front entry is now the earliest expiry, so any thread waiting on the class
            // monitor is woken.
            if (prev == head) {
                cls.notify();
            }
        }
    }

    public final boolean exit() {
        if (!this.inQueue) {
            return false;
        }
        // Cleared before unlinking, so a following enter is accepted whatever the search finds.
        this.inQueue = false;
        synchronized (AsyncTimeout.class) {
            AsyncTimeout prev = head;
            while (prev != null) {
                if (prev.next != this) {
                    prev = prev.next;
                } else {
                    prev.next = this.next;
                    this.next = null;
                    return false;
                }
            }
            // Not found in the queue, so it was removed elsewhere; callers read true as a timeout.
            return true;
        }
    }

    /**
     * The timeout exception always has the message timeout, and it carries the failed I/O
     * exception as its cause when one is given.
     */
    public InterruptedIOException newTimeoutException(IOException cause) {
        InterruptedIOException e = new InterruptedIOException("timeout");
        if (cause != null) {
            e.initCause(cause);
        }
        return e;
    }

    /**
     * Hook for subclasses; the base version does nothing.
     */
    public void timedOut() {
    }
}
