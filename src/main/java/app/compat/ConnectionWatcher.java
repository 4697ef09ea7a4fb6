/*
 * Runs on the main looper and reacts only to messages whose what is 2 and whose obj is the new
 * ConnState. Each such message updates the status text and the stage bar, resets the per-stage bar
 * that BackgroundTask code 9 keeps filling, and then handles the states that need the user or the
 * next screen.
 */
package app.compat;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.comm.AlarmDeviceChecker;
import app.comm.ConnState;
import app.comm.FirmwareUpdateTask;
import pl.dordero.wacs.Activities.MainActivity;
import ui.dialog.WarningDialog;

/**
 * The start screen's listener on CommService: it shows each connection state, asks for Wi-Fi,
 * location or the location permission, and on connection offers a firmware update or opens the
 * screen for the device.
 */
public final class ConnectionWatcher extends Handler {
    /** pbStatus per ConnState ordinal: how far the connection has come. */
    private static final int[] STAGE = {0, 10, 0, 0, 0, 30, 50, 0, 70, 100, 0};

    public final MainActivity activity;
    public final int kind;
    /**
     * Each dialog is created when first needed and reused, so a repeated state shows the same
     * dialog rather than a new one.
     */
    public WarningDialog wifiDialog;
    public WarningDialog locationDialog;
    public WarningDialog permissionDialog;

    public ConnectionWatcher(MainActivity activity, int kind) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.kind = kind;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what != 2) {
            return;
        }
        ConnState state = (ConnState) msg.obj;
        activity.statusText.setText(state.name());
        // STAGE is indexed by ordinal, so it needs an entry for every ConnState; a state with an
        // ordinal past 10 would throw ArrayIndexOutOfBoundsException.
        activity.statusBar.setProgress(STAGE[state.ordinal()]);
        activity.statusBar2.setProgress(0);
        switch (state) {
            case WIFI_DISABLED:
                if (wifiDialog == null) wifiDialog = new WarningDialog(activity, 6);
                wifiDialog.show();
                break;
            case LOCATION_DISABLED:
                if (locationDialog == null) locationDialog = new WarningDialog(activity, 4);
                locationDialog.show();
                break;
            case NO_LOCATION_PERMISSONS:
                if (permissionDialog == null) permissionDialog = new WarningDialog(activity, 5);
                permissionDialog.show();
                break;
            case ACS_CONNECT:
                AlarmDeviceChecker device = activity.commService.deviceInfo;
                // An available update takes precedence, and no device screen is opened from here
                // in that case.
                if (FirmwareUpdateTask.isUpdateAvailable(device.version)) {
                    activity.firmwareUpdateTask = new FirmwareUpdateTask(activity, device.version);
                    activity.firmwareUpdateTask.showUpgradeDialog(activity.upgradeDialogListener);
                } else if (device.deviceModel == 7) {
                    activity.onClickSpeedometerDemo(null);
                } else {
                    activity.onClickSprayerDemo(null);
                }
                break;
            default:
                break;
        }
    }
}
