/*
 * Reads the AsyncTimeout.head list under the AsyncTimeout class lock and waits on that same
 * monitor, so a notify on it wakes the loop early. As a daemon thread it never keeps the process
 * alive, and it calls timedOut() on each node whose time has come.
 */
package io.buffer;

/**
 * Waits for the earliest AsyncTimeout in the queue and calls its timedOut(). After an idle minute
 * it clears head and ends; the next timed enter starts a new one.
 */
public final class Watchdog extends Thread {
    {
        setDaemon(true);
    }

    @Override
    public void run() {
        while (true) {
            AsyncTimeout timedOut = null;
            try {
                synchronized (AsyncTimeout.class) {
                    // head.next is taken as the earliest deadline, so the list must be kept in
                    // timeoutAt order.
                    AsyncTimeout node = AsyncTimeout.head.next;
                    if (node == null) {
                        long start = System.nanoTime();
                        AsyncTimeout.class.wait(AsyncTimeout.IDLE_TIMEOUT_MILLIS);
                        // The thread ends only if the list is still empty and the full idle time
                        // has passed; an earlier wake-up loops back.
                        if (AsyncTimeout.head.next == null && System.nanoTime() - start >= AsyncTimeout.IDLE_TIMEOUT_NANOS) {
                            AsyncTimeout.head = null;
                            return;
                        }
                        continue;
                    }
                    long waitNanos = node.timeoutAt - System.nanoTime();
                    if (waitNanos > 0) {
                        // The wait is split into whole milliseconds and leftover nanoseconds; for
                        // example, 2,500,000 ns becomes 2 ms plus 500,000 ns.
                        AsyncTimeout.class.wait(waitNanos / 1000000L, (int) (waitNanos % 1000000L));
                        continue;
                    }
                    // Unlinked here, so the owner's exit() returns true.
                    AsyncTimeout.head.next = node.next;
                    node.next = null;
                    timedOut = node;
                }
            } catch (InterruptedException ignored) {
                // An interrupt does not stop the watchdog; it only re-checks the list.
                continue;
            }
            // The callback runs outside the lock, so the lock is not held while timedOut() works.
            timedOut.timedOut();
        }
    }
}
