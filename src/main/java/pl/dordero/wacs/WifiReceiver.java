/*
 * Logs on each broadcast whether the active network is Wi-Fi and, if so, its SSID, and changes no
 * state. The result is one debug line built from the connectivity manager's active network and the
 * Wi-Fi manager's connection info.
 */
package pl.dordero.wacs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import logging.AppLog;

public class WifiReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        NetworkInfo networkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        String msg;
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {

            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();

            msg = "Have Wifi Connection :";
            // With no connection info or an empty SSID, the message ends after the colon.
            if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
                msg += wifiInfo.getSSID();
            }
        } else {
            msg = "Don't have Wifi Connection";
        }
        AppLog.debug("WifiReceiver", msg);
    }
}
