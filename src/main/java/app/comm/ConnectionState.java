/*
 * Three connection phases that TcpClient moves through: disconnected, connecting, connected.
 */
package app.comm;

public enum ConnectionState {
    DISCONNECT,
    CONNECTING,
    CONNECT
}
