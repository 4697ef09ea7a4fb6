/*
 * Thin wrappers over bindProcessToNetwork: binding routes the process's new sockets over the given
 * network, and null returns them to the default network.
 */
package compat;

import android.net.ConnectivityManager;
import android.net.Network;

/** Routes the app's sockets over the joined controller network, and back. */
public final class ConnectivityHelper {

    public static void bindToNetwork(ConnectivityManager cm, Network network) {
        cm.bindProcessToNetwork(network);
    }

    public static void releaseNetwork(ConnectivityManager cm) {
        cm.bindProcessToNetwork(null);
    }
}
