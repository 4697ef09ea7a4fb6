/*
 * Tracks the Wi-Fi link to a device network, one whose SSID matches WACS followed by six digits,
 * and steers the phone onto it. onReceive handles three broadcasts. Connection changes update
 * connectedToWacs and state and tear down the TCP client when the link is lost. Scan results run
 * handleScanSuccess, which connects to the first matching network found, or handleScanFailure,
 * which reuses cached results. scanLock and the connector's connecting flag make handleScanSuccess
 * skip work while another run or a connection attempt is in progress.
 */
package app.comm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import logging.AppLog;

import compat.ConnectivityHelper;

import pl.dordero.wacs.CommService;

import util.ClipboardUtils;

import app.util.WifiConnectCallback;
import app.util.WifiConnector;

public final class WifiReceiver extends BroadcastReceiver {
    public final CommService service;
    /**
     * Prevents concurrent handling of scan results.
     * TryLock().
     */
    public final ReentrantLock scanLock;
    /**
     * True in both the 4 and 5 cases of state, so state, not this flag, tells whether the link is
     * to a matching network.
     */
    public boolean connectedToWacs;
    /**
     * Set to 4 when linked to a matching SSID, 5 when linked to another network or when the
     * hotspot is on, and 2 when there is no link; it starts at 2.
     */
    public int state;

    public WifiReceiver(final CommService service) {
        super();
        this.scanLock = new ReentrantLock();
        this.connectedToWacs = false;
        this.state = 2;
        this.service = service;
    }

    /**
     * A failed scan may still leave earlier results in getScanResults(). If any exist they are
     * processed as a success; otherwise nothing changes.
     */
    public final void handleScanFailure(final WifiManager wifiManager) {
        AppLog.debug("WifiReceiver", "scanFailure");
        List scanResults = wifiManager.getScanResults();
        AppLog.debug("WifiReceiver", "-------> Wifi networks list ! size: " + scanResults.size());
        if (scanResults.size() != 0) {
            AppLog.debug("WifiReceiver", "scanSuccess z scanFailure");
            handleScanSuccess(wifiManager);
        }

    }

    public final void handleScanSuccess(final WifiManager wifiManager) {

        // A connection attempt already under way is left alone, so a scan cannot restart it.
        if (service.wifiConnector.connecting) {
            return;
        }

        AppLog.debug("WifiReceiver", "scanSuccess");
        // Try to lock
        if (!scanLock.tryLock()) {
            AppLog.debug("WifiReceiver", "scanSuccess not execute - locked by other thread");
        } else {
            try {
                // Already on a matching network, so there is nothing to search for.
                if (connectedToWacs && state == 4) {
                    AppLog.debug("WifiReceiver", "It's my network");
                    return;
                }

                List scanResults = wifiManager.getScanResults();
                AppLog.debug("WifiReceiver", "-------> Wifi networks list ! size: " + scanResults.size());
                Iterator iterator = scanResults.iterator();

                boolean connected;
                // Walks the results until the first matching SSID. When the list runs out without
                // one, the current link decides state instead.
                while (true) {
                    if (!iterator.hasNext()) {
                        // A network id above -1 means the phone is associated with some network,
                        // so state becomes 5; otherwise the hotspot check chooses 5 or 2.
                        if (wifiManager.getConnectionInfo().getNetworkId() > -1) {
                            this.connectedToWacs = true;
                            state = 5;
                            connected = true;
                        } else {
                            this.connectedToWacs = ClipboardUtils.isHotspotEnabled(this.service);
                            this.state = this.connectedToWacs ? 5 : 2;
                            connected = false;
                        }

                        if (connected) {
                            AppLog.debug("WifiReceiver", "Connected with: " + wifiManager.getConnectionInfo().getSSID());
                        } else {
                            AppLog.debug("WifiReceiver", "No connected!");
                        }
                        break;
                    }

                    ScanResult scanResult = (ScanResult) iterator.next();
                    AppLog.debug("WifiReceiver", scanResult.SSID);
                    // The leading and trailing .* let the pattern match SSIDs reported with quotes
                    // or extra text, such as Field-WACS123456; WACS12345, with five digits, does
                    // not match.
                    if (scanResult.SSID.matches(".*WACS\\d{6}.*")) {
                        String currentSsid = wifiManager.getConnectionInfo().getSSID();
                        AppLog.debug("WifiReceiver", "Currently connected with " + currentSsid + " id: " + wifiManager.getConnectionInfo().getNetworkId());
                        // If the phone is already on a matching network, that one is kept even
                        // when the scan found a different matching SSID.
                        if (wifiManager.getConnectionInfo().getNetworkId() > -1 && currentSsid.matches(".*WACS\\d{6}.*")) {
                            this.connectedToWacs = true;
                            this.state = 4;
                            return;
                        }

                        WifiConnector connector = this.service.wifiConnector;
                        // On Android 10 and later, any network callback held by the connector is
                        // unregistered, the bound network released and the callback cleared; older
                        // versions ask WifiManager to disconnect. Either way the old link is
                        // dropped before connecting to the matched SSID.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            ConnectivityManager cm = (ConnectivityManager) connector.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                            WifiConnectCallback networkCallback = connector.networkCallback;
                            if (networkCallback != null) {
                                cm.unregisterNetworkCallback(networkCallback);
                                ConnectivityHelper.releaseNetwork(cm);
                                connector.networkCallback = null;
                            }
                        } else {
                            ((WifiManager) connector.context.getSystemService(Context.WIFI_SERVICE)).disconnect();
                        }

                        this.service.wifiConnector.connect(scanResult.SSID);
                        return;
                    }
                }

                return;
            } finally {
                // Runs on every return inside the try, including the early ones, so the lock is
                // never left held.
                scanLock.unlock();
            }
        }
    }

    @Override
    public final void onReceive(final Context context, final Intent intent) {
        String action = intent.getAction();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // The EXTRA_NETWORK_INFO extra is assumed to be present.
        if (action.equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            boolean connected = networkInfo.isConnected();
            AppLog.debug("WifiReceiver", "NETWORK_STATE_CHANGED_ACTION !!!!!! Connected: " + connected);

            if (connected) {
                AppLog.debug("WifiReceiver", "EXTRA_BSSID !!!!!!");
                AppLog.debug("WifiReceiver", "Polaczono z " + intent.getStringExtra(WifiManager.EXTRA_BSSID));
                WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

                // Without a usable SSID in EXTRA_WIFI_INFO, state stays as it was.
                if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                    String name = wifiInfo.getSSID();
                    AppLog.debug("WifiReceiver", "Nazwa: " + name);
                    if (name.matches(".*WACS\\d{6}.*")) {
                        AppLog.debug("WifiReceiver", "Polaczylem z odpowiednia siecia: " + name);
                        connectedToWacs = true;
                        state = 4;
                    } else {
                        AppLog.debug("WifiReceiver", "To nie jest moje urzadzenie " + name);
                        connectedToWacs = true;
                        state = 5;
                    }

                }
            } else {
                connectedToWacs = false;
                state = 2;
                TcpClient client = service.tcpClient;
                // On link loss, an active TCP client has its socket closed and its running flag
                // cleared; a client already in DISCONNECT is left untouched.
                if (client != null && client.state != ConnectionState.DISCONNECT) {
                    if (client.socket != null) {
                        try {
                            AppLog.debug("ACS_TCPCommClient", "Close the socket");
                            client.socket.close();
                            // Cleared only after a successful close; if close throws, the
                            // reference stays set.
                            client.socket = null;
                        } catch (IOException e) {
                            AppLog.logException(e);
                        }
                    }
                    client.running = false;
                }
            }
        }

        if (action.equals("bssid")) {
            AppLog.debug("WifiReceiver", "-------> EXTRA_BSSID !!!!!!");
            AppLog.debug("WifiReceiver", "---------> Polaczono z " + intent.getStringExtra(WifiManager.EXTRA_BSSID));
        }


        if (action.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
            // EXTRA_RESULTS_UPDATED false means the scan did not complete, though older results may
            // remain.
            boolean resultsAvailable = intent.getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
            AppLog.debug("WifiReceiver", "wifiReceiverScanResultsAvailableActionHandler");
            if (resultsAvailable) {
                handleScanSuccess(wifiManager);
            } else {
                handleScanFailure(wifiManager);
            }

            // Every scan result clears the pending and requested flags and resets scanWaitSeconds to 0,
            // whether or not it succeeded.
            service.scanPending = false;
            service.scanRequested = false;
            service.scanWaitSeconds = 0;
        }
    }
}
