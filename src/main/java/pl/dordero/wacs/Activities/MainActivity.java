/*
 * Start screen that starts and binds CommService, shows connection status in progress bars and
 * text, and offers a demo choice that leads to the speedometer or sprayer activity. onStart binds
 * through commServiceConnection, and setServiceBound registers uiHandler with the service and
 * posts its current state. onStop and onDestroy undo both steps. A log view is enabled by repeated
 * long presses, and its writer is removed whenever this activity leaves.
 */
package pl.dordero.wacs.Activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import base.BaseActivity;
import app.compat.BackgroundTask;
import app.compat.ConnectionWatcher;
import app.comm.ConnState;
import app.comm.FirmwareUpdateTask;
import logging.AppLog;
import logging.CrashHandler;
import logging.LogWriter;
import app.sprayer.ui.CommServiceConnection;
import app.sprayer.ui.ConfirmClickListener;
import app.sprayer.ui.DemoClickListener;
import app.sprayer.ui.DismissDialogListener;
import ui.dialog.WarningDialog;
import util.ClipboardUtils;

import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;

public class MainActivity extends BaseActivity implements View.OnLongClickListener {

    public static final int INITIAL_STATE = 0;


    public ProgressBar statusBar;
    public ProgressBar statusBar2;
    public TextView statusText;
    public TextView logText;
    public int logLevel = 1;
    public LogWriter logViewWriter = null;
    /**
     * With 2, the first two long presses only count down and the third starts logging; later
     * presses copy the log to the clipboard.
     */
    public int tapCount = 2;     // long clicks on the log view ignored before logging starts

    public FirmwareUpdateTask firmwareUpdateTask;
    public WarningDialog speedometerDemoDialog = null;
    public WarningDialog sprayerDemoDialog = null;
    public WarningDialog demoDialog = null;

    // Monitor the Bound state of the service
    public boolean serviceBound = false;
    public CommService commService = null;
    public final CommServiceConnection commServiceConnection = new CommServiceConnection(this, 1);

    public final ConfirmClickListener upgradeDialogListener = new ConfirmClickListener(0, this);

    // Handles events from CommService
    public final ConnectionWatcher uiHandler = new ConnectionWatcher(this, 1);

    public final Handler handler = new Handler();

    /**
     * Acts only on a change, so repeated calls never add or remove the handler twice. When bound,
     * the current serviceState is posted at once, so the UI shows it without waiting for the next
     * event. A null service still flips the flag but registers nothing.
     */
    public final void setServiceBound(boolean serviceBound) {
        if (this.serviceBound != serviceBound) {
            this.serviceBound = serviceBound;
            final Handler h = uiHandler;
            if (serviceBound) {
                final CommService s = commService;
                if (s != null) {
                    s.listeners.add(h);
                    final ConnState cs = s.serviceState;
                    final Message msg = new Message();
                    msg.what = 2;
                    msg.obj = cs;
                    h.sendMessage(msg);
                }
            } else {
                final CommService s = commService;
                if (s != null) {
                    s.listeners.remove(h);
                }
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        AppLog.log("ACS_MainActivity", "onStart");
        // BIND_AUTO_CREATE creates the service if it is not already running.
        if (!serviceBound) {
            bindService(new Intent(this, CommService.class), commServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppLog.log("ACS_MainActivity", "onStop");
        // The handler is unregistered before unbinding so it stops receiving service events.
        if (serviceBound) {
            setServiceBound(false);
            unbindService(commServiceConnection);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        AppLog.log("ACS_MainActivity", "onDestroy");
        // The log writer holds this activity's views, so it goes with them.
        AppLog.writers.remove(logViewWriter);
        // The flag check skips unbinding when onStop already did it.
        if (serviceBound) {
            setServiceBound(false);
            unbindService(commServiceConnection);
        }
    }

    /**
     * The dialog is shown first, and each choice then gets a listener carrying the choice dialog,
     * the clicked view and its index (0 speedometer, 1 sprayer).
     */
    public void onClickShowDemoDialog(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_demo_choice, null);
        builder.setView(dialogView);
        AlertDialog demoChoice = builder.create();
        demoChoice.show();
        final Button speedometerDemo = (Button) dialogView.findViewById(R.id.btnSpeedometer);
        final Button sprayerDemo = (Button) dialogView.findViewById(R.id.btnSprayer);
        final Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        speedometerDemo.setOnClickListener(new DemoClickListener(MainActivity.this, demoChoice, v, 0));
        sprayerDemo.setOnClickListener(new DemoClickListener(MainActivity.this, demoChoice, v, 1));
        cancel.setOnClickListener(new DismissDialogListener(demoChoice));
    }


    /**
     * The log text goes to the clipboard only if logging was on, and logging is switched off
     * before leaving. finish() removes this screen from the back stack, so Back does not return
     * here.
     */
    public void onClickSpeedometerDemo(View v) {
        if (logViewWriter != null) {
            ClipboardUtils.copyToClipboard(this, logText.getText().toString());
        }
        AppLog.writers.remove(logViewWriter);
        logViewWriter = null; AppLog.viewLogging = false;
        Intent intent = new Intent(this, SpeedometerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public void onClickSprayerDemo(View v) {
        if (logViewWriter != null) {
            ClipboardUtils.copyToClipboard(this, logText.getText().toString());
        }
        AppLog.writers.remove(logViewWriter);
        logViewWriter = null; AppLog.viewLogging = false;
        Intent intent = new Intent(this, SprayerActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Installs a default "catch-all" exception handler for all threads
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler());
        AppLog.log("ACS_MainActivity", "onCreate");
        setContentView(R.layout.activity_main);
        statusBar = (ProgressBar) findViewById(R.id.pbStatus);
        statusBar2 = (ProgressBar) findViewById(R.id.pbStatus2);
        logText = (TextView) findViewById(R.id.textView6);
        logText.setOnLongClickListener(this); 
        statusBar.setMax(100);
        statusBar2.setMax(100);
        Intent i = new Intent(getBaseContext(), CommService.class);
        // A started service keeps running after unbinding, unlike one that is only bound.
        startService(i);
        final boolean batteryOptimizationsOn;
        // The exemption check exists only from Android M; older versions count as not optimized,
        // so no warning is shown there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            batteryOptimizationsOn = false;
        } else {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // The warning appears when the app is not exempt from battery optimizations.
            batteryOptimizationsOn = pm != null && !pm.isIgnoringBatteryOptimizations(getPackageName());
        }
        if (batteryOptimizationsOn) {
            new WarningDialog(this, 0).show();
        }

        statusBar = (ProgressBar) findViewById(R.id.pbStatus);
        statusBar2 = (ProgressBar) findViewById(R.id.pbStatus2);
        statusText = (TextView) findViewById(R.id.tvStatus);
        // BackgroundTask runs on its own thread, off the main thread.
        Thread thread = new Thread(new BackgroundTask(9, this));
        thread.start();
    }


    @Override
    public final boolean onLongClick(View v) {
        if (v.getId() == R.id.textView6) {
            int taps = tapCount;
            if (taps > 0) {
                tapCount = taps - 1;
                return true;
            }
            boolean isAlreadyLogging = true;
            if (logViewWriter != null) {
                ClipboardUtils.copyToClipboard(this, logText.getText().toString());
            } else {
                isAlreadyLogging = false;
            }
            if (!isAlreadyLogging) {
                AppLog.viewLogging = true;
                logViewWriter = new LogWriter(logText, (ScrollView) findViewById(R.id.logScrollView), this);
                AppLog.writers.add(logViewWriter);
            }
        }
        return true;
    }
}
