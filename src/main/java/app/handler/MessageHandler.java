package app.handler;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.comm.ConnState;
import app.sprayer.ui.CommActivity;
import app.sprayer.ui.CommonPreferenceFragment;
import pl.dordero.wacs.ACS_Protocol.ACS_Frame;

/**
 * Handler bound to the given looper, with an optional callback. Built for an owner, it runs on the
 * main looper and hands CommService's messages on: what 1 is a frame, what 2 a ConnState.
 */
public class MessageHandler extends Handler {
    public final CommActivity activity;
    public final CommonPreferenceFragment fragment;

    public MessageHandler(Looper looper) {
        super(looper);
        activity = null;
        fragment = null;
    }

    public MessageHandler(Looper looper, Callback callback) {
        super(looper, callback);
        activity = null;
        fragment = null;
    }

    public MessageHandler(CommActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        fragment = null;
    }

    public MessageHandler(CommonPreferenceFragment fragment) {
        super(Looper.getMainLooper());
        activity = null;
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        if (fragment != null) {
            fragment.handleMessage(msg);
        } else if (activity != null) {
            if (msg.what == 1) {
                ((ACS_Frame) msg.obj).notifyListener(activity);
            } else if (msg.what == 2) {
                activity.onConnStateChanged((ConnState) msg.obj);
            }
        }
    }
}
