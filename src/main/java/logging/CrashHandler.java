/*
 * The constructor captures whichever default handler is installed at that moment; installing the
 * new instance as default is up to the caller.
 */
package logging;

/**
 * Logs an uncaught exception, then hands it on to the handler that was the default before, so the
 * app still ends the usual way. MainActivity and CommService both install one; the chain stays
 * one deep because an earlier CrashHandler is skipped for the handler before it.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public final Thread.UncaughtExceptionHandler previous;

    public CrashHandler() {
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // If the current default is already a CrashHandler, its saved predecessor is used instead,
        // so installing twice still logs each crash once.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        AppLog.error("ACS_CrashHandler", "Uncaught exception in thread " + thread.getName());
        AppLog.logException(e);
        // With no earlier handler, the exception is only logged.
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
