/*
 * Each task carries a numeric code that picks its work in run(), a target whose type depends on
 * that code, and an optional argument or byte slice; the constructors only fill these final
 * fields. Some codes keep one instance running by posting it again: the connection poll reposts
 * itself first thing, and the countdown tick and the repeat click post the same task once more
 * while their stop condition is not met. The progress job instead loops on its own thread until
 * the activity goes away or the thread is interrupted. Codes without a case do nothing.
 */
package app.compat;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.widget.Button;

import java.io.IOException;

import app.comm.BroadcastListener;
import app.comm.ConfigSender;
import app.comm.ConnState;
import app.comm.ConnectionState;
import app.comm.ListenerThread;
import app.comm.TcpClient;
import app.util.DelayedRunner;
import app.util.RepeatClickListener;
import logging.AppLog;
import pl.dordero.wacs.Activities.MainActivity;
import pl.dordero.wacs.CommService;
import pl.dordero.wacs.R;
import ui.dialog.CountdownDialogBuilder;
import util.ClipboardUtils;

/**
 * The app's small background jobs, one Runnable that switches on its code:
 * 2 debounced config send, 3 packet send, 9 start-screen progress, 10 the service's connection
 * poll, 11 countdown tick, 12 repeat click.
 */
public final class BackgroundTask implements Runnable {
    /**
     * Selects the case in run(); values without a case fall to default and do nothing.
     */
    public final int code;
    /**
     * Cast in run() to the type the code expects (DelayedRunner, TcpClient, MainActivity,
     * CommService, CountdownDialogBuilder or RepeatClickListener); a mismatch throws
     * ClassCastException.
     */
    public final Object target;
    /**
     * Read only by code 2, as the ConfigSender to call.
     */
    public final Object arg;
    /**
     * Read only by code 3: the bytes to write, and how many of them counting from index 0.
     */
    public final byte[] data;
    public final int len;

    /**
     * For jobs that need only a target, such as the poll and the two ticks; it takes the code
     * first, while the other constructors take it last.
     */
    public BackgroundTask(int code, Object target) {
        this(target, null, null, 0, code);
    }

    /**
     * For the debounced send, where arg is the sender.
     */
    public BackgroundTask(Object target, Object arg, int code) {
        this(target, arg, null, 0, code);
    }

    /**
     * For the packet send, with the buffer and the packet's length.
     */
    public BackgroundTask(Object target, byte[] data, int len, int code) {
        this(target, null, data, len, code);
    }

    private BackgroundTask(Object target, Object arg, byte[] data, int len, int code) {
        this.code = code;
        this.target = target;
        this.arg = arg;
        this.data = data;
        this.len = len;
    }

    @Override
    public void run() {
        switch (code) {
            case 2: {
                DelayedRunner runner = (DelayedRunner) target;
                // The pending future is cleared under the runner's lock, before the send itself,
                // so the runner no longer sees a send waiting.
                synchronized (runner.lock) {
                    runner.pendingFuture = null;
                }
                ((ConfigSender) arg).sendConfig();
                break;
            }
            case 3: {
                // Only the packet's own length goes out, not the whole coder buffer.
                TcpClient client = (TcpClient) target;
                try {
                    client.output.write(data, 0, len);
                    client.output.flush();
                } catch (IOException e) {
                    AppLog.logException(e);
                    client.closeConnection();
                }
                break;
            }
            case 9: {
                // Fills the "waiting in this stage" bar by 1 % every 100 ms; the state watcher
                // resets it on each new state.
                MainActivity activity = (MainActivity) target;
                // It sleeps in a loop, so it must run off the UI thread; it stops once the
                // activity is finishing or destroyed.
                while (!activity.isFinishing() && !activity.isDestroyed()) {
                    activity.statusBar2.incrementProgressBy(1);
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        // An interrupt ends the job at once.
                        return;
                    }
                }
                break;
            }
            case 10:
                poll((CommService) target);
                break;
            case 11: {
                CountdownDialogBuilder builder = (CountdownDialogBuilder) target;
                // A cancelled countdown or a missing dialog ends the chain, since no further post
                // is made.
                if (!builder.countingDown || builder.dialog == null) {
                    return;
                }
                Button button = builder.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                // Decrements before testing: with remainingSeconds 3, two ticks relabel the button
                // and keep it disabled, and the third enables it and ends the countdown.
                if (--builder.remainingSeconds > 0) {
                    button.setText(builder.buildButtonLabel());
                    button.setEnabled(false);
                    button.postDelayed(this, 1000L);
                } else {
                    button.setText(R.string.dialog_disconnected_ok);
                    button.setEnabled(true);
                    builder.countingDown = false;
                }
                break;
            }
            case 12: {
                RepeatClickListener repeater = (RepeatClickListener) target;
                // Repeats only while a view is pressed; the next post is queued before onClick, so
                // the interval counts from this tick rather than from the end of the click.
                if (repeater.pressedView != null) {
                    repeater.handler.postDelayed(this, repeater.intervalMs);
                    repeater.clickListener.onClick(repeater.pressedView);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * One tick of the service's connection upkeep, once a second: Wi-Fi, location and permission
     * states; a scan while no network is joined (WifiReceiver joins a WACS network); the TCP
     * client started towards the controller (found by UDP first on another network or the
     * hotspot); the ACS handshake with retries; then the keep-alive.
     */
    private void poll(CommService s) {
        // Reposting first keeps the once-a-second chain alive through every early return below.
        s.handler.postDelayed(this, 1000);
        WifiManager wm = (WifiManager) s.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi switched off is tolerated while the phone's hotspot is on, as the hotspot is the
        // other way to reach the controller.
        if (!wm.isWifiEnabled() && !ClipboardUtils.isHotspotEnabled(s)) {
            s.setServiceState(ConnState.WIFI_DISABLED);
            return;
        }
        LocationManager lm = (LocationManager) s.getSystemService(Context.LOCATION_SERVICE);
        // isLocationEnabled exists only from API 28, so older systems skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && !lm.isLocationEnabled()) {
            s.setServiceState(ConnState.LOCATION_DISABLED);
            return;
        }
        // Runtime permissions exist from API 23; below that the permission is granted at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && s.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            s.setServiceState(ConnState.NO_LOCATION_PERMISSONS);
            return;
        }
        // Once all three checks pass, a state at or below NO_LOCATION_PERMISSONS in enum order is
        // lifted to TCP_NOCONNECT, clearing an earlier Wi-Fi, location or permission state; later
        // states are left alone.
        if (s.serviceState.ordinal() <= ConnState.NO_LOCATION_PERMISSONS.ordinal()) {
            s.setServiceState(ConnState.TCP_NOCONNECT);
        }

        if (!s.wifiStateReceiver.connectedToWacs) {
            // A scan is asked for again when its results have not come within scanTimeoutSeconds s.
            if (!s.wifiConnector.connecting && (!s.scanPending || ++s.scanWaitSeconds > s.scanTimeoutSeconds)) {
                wm.startScan();
                s.scanPending = true;
                s.scanWaitSeconds = 0;
                s.scanRequested = true;
            }
            return;
        }

        TcpClient tcp = s.tcpClient;
        // A dropped link first shows TCP_NOCONNECT, then waits out reconnectDelay ticks, one per
        // second, before the next attempt.
        if (tcp.state == ConnectionState.DISCONNECT) {
            if (s.serviceState == ConnState.TCP_CONNECTING) {
                s.setServiceState(ConnState.TCP_NOCONNECT);
            }
            if (s.reconnectDelay > 0) {
                s.reconnectDelay--;
                return;
            }
            // Receiver state 5 selects the discovery path; in any other state the client connects
            // straight to defaultAddress.
            if (s.wifiStateReceiver.state == 5) {
                // Another network or the hotspot: the controller's address comes from discovery,
                // one passive (announcements on 9999) and one active (probe to 8888) pass.
                if (s.passiveDiscovery == null) {
                    // The first tick starts both listener threads and returns; later ticks return
                    // until both have ended.
                    s.passiveDiscovery = new ListenerThread(new BroadcastListener(s));
                    s.activeDiscovery = new ListenerThread(new BroadcastListener(s, 8888));
                    s.passiveDiscovery.start();
                    s.activeDiscovery.start();
                    return;
                }
                if (s.passiveDiscovery.isAlive() || s.activeDiscovery.isAlive()) {
                    return;
                }
                // The active probe's answer wins over a passive announcement; with neither,
                // defaultAddress keeps its previous value, and both references are cleared so the
                // next failure starts a fresh discovery.
                String address = s.activeDiscovery.listener.lastAddress;
                if (address == null) {
                    address = s.passiveDiscovery.listener.lastAddress;
                }
                s.passiveDiscovery = null;
                s.activeDiscovery = null;
                if (address != null) {
                    CommService.defaultAddress = address;
                }
            }
            tcp.serverAddress = CommService.defaultAddress;
            // Each attempt runs the same TcpClient object on a new thread, with the address just
            // chosen.
            new Thread(tcp, "TcpClient").start();
        } else if (tcp.state == ConnectionState.CONNECT) {
            if (!s.acsConnected) {
                // ACS_CONNECTING is set only on the way from TCP_CONNECT, so the state is not
                // reported again every tick.
                if (s.serviceState == ConnState.TCP_CONNECT) {
                    s.setServiceState(ConnState.ACS_CONNECTING);
                }
                // retryCount rises once per tick, so an Info request goes out every third second
                // (3, 6, 9); on the eleventh tick without the handshake the link is closed and
                // ACS_NOCONNECT is shown.
                if (++s.retryCount % 3 == 0) {
                    s.sender.sendInfoREQ();
                }
                if (s.retryCount > 10) {
                    s.setServiceState(ConnState.ACS_NOCONNECT);
                    tcp.closeConnection();
                }
            } else {
                // The controller drops a silent link, so each tick sends a Test indication.
                s.setConnected(true);
            }
        }
    }
}
