/*
 * Joins a Wi-Fi network by SSID using a WPA2 passphrase. Below Android 10 it reuses a saved
 * configuration with a matching SSID, or adds a new one, and then reconnects through WifiManager.
 * From Android 10 on it sends a NetworkRequest with a WifiNetworkSpecifier and leaves the outcome
 * to a WifiConnectCallback.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;

import java.util.List;

public final class WifiConnector {

    public final Context context;
    public WifiConnectCallback networkCallback;
    /**
     * Set true only on the Android 10 and later path, and WifiConnectCallback resets it on success
     * or failure. The older path never touches it.
     */
    public boolean connecting = false;

    public WifiConnector(Context context) {
        // Keeps the application context, so a passed Activity is not held past its lifetime.
        this.context = context.getApplicationContext();
    }

    public final void connect(String ssid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            @SuppressWarnings("deprecation")
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            @SuppressWarnings("deprecation")
            List<WifiConfiguration> configuredWifis = wifiManager.getConfiguredNetworks();
            // The list is null while Wi-Fi is off; the network is then added as a new one.
            if (configuredWifis != null) for (WifiConfiguration config : configuredWifis) {
                // Saved SSIDs are stored wrapped in double quotes, so the plain name is quoted
                // before comparing; an ssid of Home is matched against the stored value "Home"
                // with its quotes.
                if (config.SSID != null && config.SSID.equals("\"" + ssid + "\"")) {
                    // enableNetwork with attemptConnect true also disables the other saved
                    // networks. Disconnecting first and reconnecting after makes the device leave
                    // its current network and join this one.
                    wifiManager.disconnect();
                    wifiManager.enableNetwork(config.networkId, true);
                    wifiManager.reconnect();
                    return;
                }
            }
            WifiConfiguration conf = new android.net.wifi.WifiConfiguration();
            conf.SSID = String.format("\"%s\"", ssid);
            conf.preSharedKey = String.format("\"%s\"", "<wifi-passphrase>");
            int netId = wifiManager.addNetwork(conf);
            // addNetwork returns -1 when the system refuses the configuration, and the method then
            // logs and returns without touching the current connection.
            if (netId == -1) {
                Log.e("WifiConnector", "Can't set Wifi configuration for: " + ssid);
                return;
            }
            wifiManager.disconnect();
            wifiManager.enableNetwork(netId, true);
            wifiManager.reconnect();
        } else {
            connecting = true;

            WifiNetworkSpecifier specifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase("<wifi-passphrase>")
                    .build();

            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .setNetworkSpecifier(specifier)
                    .build();

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            networkCallback = new WifiConnectCallback(this, cm, ssid);
            // The result arrives later on the callback, so connect returns before the network has
            // been joined.
            cm.requestNetwork(request, networkCallback);
        }

    }
}
