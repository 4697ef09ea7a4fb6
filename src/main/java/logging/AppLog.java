/*
 * Every level helper goes through log(tag, level, msg); log and info both use INFO. Writers
 * receive the tag and message joined by a colon, without the level.
 */
package logging;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's one logger; enabled switches it off as a whole. Every call goes to the Android log and, while viewLogging is on, to each
 * on-screen LogWriter. The writer list is changed on the UI thread and read from the TCP and
 * discovery threads, hence the copy-on-write list.
 */
public class AppLog {
    public static boolean enabled = true;
    public static boolean viewLogging = false;
    public static final List<LogWriter> writers = new CopyOnWriteArrayList<LogWriter>();

    public static void log(String tag, int level, String msg) {
        // While disabled, nothing reaches the Android log or the writers, exceptions included.
        if (!enabled) {
            return;
        }
        Log.println(level, tag, msg);
        if (viewLogging) {
            for (LogWriter w : writers) {
                if (w != null) {
                    w.write(tag + ": " + msg);
                }
            }
        }
    }

    public static void log(String tag, String msg) {
        log(tag, Log.INFO, msg);
    }

    public static void info(String tag, String msg) {
        log(tag, Log.INFO, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, Log.DEBUG, msg);
    }

    public static void warn(String tag, String msg) {
        log(tag, Log.WARN, msg);
    }

    public static void error(String tag, String msg) {
        log(tag, Log.ERROR, msg);
    }

    public static void logException(Throwable e) {
        // An exception goes out as its full stack trace at ERROR under one fixed tag, so it can be
        // filtered apart from ordinary lines.
        log("ACS_Exception", Log.ERROR, Log.getStackTraceString(e));
    }
}
