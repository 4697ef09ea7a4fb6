package app.handler;

import android.os.Handler;
import android.os.Looper;

/**
 * Handler bound to the given looper, with an optional callback.
 */
public class MessageHandler extends Handler {
    public MessageHandler(Looper looper) {
        super(looper);
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper, callback);
    }
}
