/*
 * Network callback for a Wi-Fi request made by WifiConnector. When the network becomes available,
 * it binds to that network through ConnectivityHelper. On both success and failure it clears the
 * owner's connecting flag, which connect had set.
 */
package app.util;

import compat.ConnectivityHelper;

import android.net.ConnectivityManager;
import android.net.Network;
import android.util.Log;

public final class WifiConnectCallback extends ConnectivityManager.NetworkCallback {
    public final WifiConnector owner;
    public final ConnectivityManager connectivityManager;
    public final String ssid;

    public WifiConnectCallback(WifiConnector owner, ConnectivityManager connectivityManager, String ssid) {
        this.owner = owner;
        this.connectivityManager = connectivityManager;
        this.ssid = ssid;
    }

    @Override
    public void onAvailable(Network network) {
        super.onAvailable(network);
        ConnectivityHelper.bindToNetwork(connectivityManager, network);
        Log.d("WifiConnector", "Connected to WiFi: " + ssid);
        owner.connecting = false;
    }

    @Override
    public void onUnavailable() {
        super.onUnavailable();
        Log.d("WifiConnector", "WiFi unavailable: " + ssid);
        // onUnavailable marks a request that was not satisfied, so the flag is cleared here as
        // well as on success.
        owner.connecting = false;
    }
}
