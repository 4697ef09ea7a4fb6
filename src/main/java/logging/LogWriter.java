/*
 * Keeps the text view, its scroll container and the activity; each write posts one append,
 * followed by a scroll to the bottom, onto the UI thread.
 */
package logging;

import android.app.Activity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/** Appends log lines to the start screen's hidden log view; write may be called from any thread. */
public class LogWriter {
    public final TextView view;
    public final ScrollView scroll;
    public final Activity activity;

    public LogWriter(TextView view, ScrollView scroll, Activity activity) {
        this.view = view;
        this.scroll = scroll;
        this.activity = activity;
    }

    public void write(final String line) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The newline keeps successive writes on separate lines, and the scroll follows
                // the append so the newest line is the one brought into view.
                view.append(line + "\n");
                scroll.fullScroll(View.FOCUS_DOWN);
            }
        });
    }
}
