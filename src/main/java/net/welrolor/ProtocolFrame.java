/*
 * Immutable ProtocolElement pairing a ConnectionHandle with channel and slot numbers, all fixed at
 * construction.
 */
package net.welrolor;

import app.compat.ConnectionHandle;

public final class ProtocolFrame implements ProtocolElement {

    public final ConnectionHandle transport;
    public final int channel;
    public final int slot;

    public ProtocolFrame(ConnectionHandle transport, int channel, int slot) {
        this.transport = transport;
        this.channel = channel;
        this.slot = slot;
    }

}
