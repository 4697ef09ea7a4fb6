/*
 * Debounces work for a ConfigSender. Each reschedule call cancels the task still pending and
 * schedules a fresh BackgroundTask after delaySeconds on a shared pool, so a burst of calls
 * results in one run after the last call.
 */
package app.util;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import app.comm.ConfigSender;
import app.compat.BackgroundTask;

public final class DelayedRunner {
    public int delaySeconds = 3;
    /**
     * Static, so every instance shares the same four worker threads.
     */
    public static final ScheduledExecutorService executor = Executors.newScheduledThreadPool(4);
    public final Object lock = new Object(); // Synchronizacja
    public ScheduledFuture pendingFuture = null;

    public DelayedRunner(int delaySeconds) {
        this.delaySeconds = delaySeconds;
    }

    public final void reschedule(final ConfigSender sender) {
        synchronized (lock) {
            if (pendingFuture != null) {
                // cancel(false) only stops a task still waiting, and a task that has already
                // started runs to its end.
                pendingFuture.cancel(false);
                pendingFuture = null;
            }

            pendingFuture = executor.schedule(new BackgroundTask(this, sender, 2), delaySeconds, TimeUnit.SECONDS);
        }
    }

}
