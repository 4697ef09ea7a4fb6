/*
 * Connection stages, from stopped, through Wi-Fi, location and permission checks, to TCP and ACS
 * outcomes.
 */
package app.comm;

public enum ConnState {
    STOPED, CREATED, WIFI_DISABLED, LOCATION_DISABLED, NO_LOCATION_PERMISSONS, TCP_CONNECTING, TCP_CONNECT, TCP_NOCONNECT, ACS_CONNECTING, ACS_CONNECT, ACS_NOCONNECT
}
