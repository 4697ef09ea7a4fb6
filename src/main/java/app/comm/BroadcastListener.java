/*
 * Finds a device address over UDP. run() binds a socket, may broadcast a discovery request, waits
 * up to one second for a single reply and stores the parsed IPv4 text in lastAddress. The packet
 * field is shared by run() and parseBroadcastReply(), so parsing only makes sense after run() has
 * received into it. The finally block closes the socket whenever it was opened.
 */
package app.comm;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

import logging.AppLog;

import pl.dordero.wacs.CommService;

import util.ClipboardUtils;

public final class BroadcastListener implements Runnable {
    public int port;
    public final CommService service;
    public boolean broadcastEnabled;
    /**
     * Null when the received datagram fails the header check, and left unchanged when nothing
     * arrives.
     */
    public String lastAddress;
    public DatagramPacket packet;

    /**
     * Listen-only mode on port 9999.
     */
    public BroadcastListener(final CommService service) {
        this.port = 0;
        this.broadcastEnabled = false;
        this.lastAddress = null;
        this.service = service;
        this.port = 9999;
        this.broadcastEnabled = false;
    }

    /**
     * port stays 0 here, so run() binds a free port chosen by the system; only this constructor
     * turns on sending the discovery request.
     */
    public BroadcastListener(final CommService service, final int port) {
        this.port = 0;
        this.broadcastEnabled = false;
        this.lastAddress = null;
        this.service = service;
        this.broadcastEnabled = true;
    }

    /**
     * Accepts a reply only if at least 13 bytes arrived and the first five match the fixed header.
     * Bytes 5 to 8 are then read as unsigned octets, so received bytes -64, -88, 4, 1 become 192,
     * 168, 4, 1 and yield 192.168.4.1. Any other datagram gives null.
     */
    public final String parseBroadcastReply() {
        byte[] data = packet.getData();
        if (packet.getLength() >= 13 && (data[0] & 0xFF) == 0x80 && (data[1] & 0xFF) == 0x81 && (data[2] & 0xFF) == 0x7B && (data[3] & 0xFF) == 0xCB && (data[4] & 0xFF) == 0x7) {
            AppLog.debug("ACS_CommService", "Received broadcast response - Header was found.");
            int octet1 = data[5] & 0xFF;
            int octet2 = data[6] & 0xFF;
            int octet3 = data[7] & 0xFF;
            int octet4 = data[8] & 0xFF;
            AppLog.debug("ACS_CommService", "Received IP " + octet1 + "." + octet2 + "." + octet3 + "." + octet4);
            return "" + octet1 + "." + octet2 + "." + octet3 + "." + octet4;
        } else {
            return null;
        }
    }

    @Override
    public final void run() {
        DatagramSocket socket = null;

        try {
            DatagramPacket broadcastPacket;
            try {
                socket = new DatagramSocket(port);
                socket.setBroadcast(true);
                // The one-second timeout bounds the single receive, so the thread ends with a
                // logged warning when no device answers.
                socket.setSoTimeout(1000);
                AppLog.debug("ACS_CommService", "Opened socket for rcv broadcast: Local:" + socket.getLocalPort());

                byte[] receiveBuffer = new byte[1024];
                packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

                if (broadcastEnabled) {
                    // When ClipboardUtils reports the hotspot enabled, the request goes to the
                    // address from getBroadcastAddress; otherwise it goes to the limited broadcast
                    // address.
                    String addr = ClipboardUtils.isHotspotEnabled(service) ? ClipboardUtils.getBroadcastAddress() : "255.255.255.255";
                    // Sends only the first 9 bytes of CommService.discoveryRequest, to port 8888.
                    broadcastPacket = new DatagramPacket(CommService.discoveryRequest, 9, InetAddress.getByName(addr), 8888);
                    AppLog.debug("ACS_CommService", "Send broadcast packet to addr: " + addr);
                    socket.send(broadcastPacket);
                } else {
                    AppLog.debug("ACS_CommService", "Don't send broadcast packet - only listen");
                }
                AppLog.debug("ACS_CommService", "Wait for data");
                socket.receive(packet);
                lastAddress = parseBroadcastReply();
            } catch (BindException e) {
                AppLog.error("ACS_CommService", "Error! Can't bind socket on port " + port + "! Somebody use this same port!");
            } catch (SocketTimeoutException e) {
                AppLog.warn("ACS_CommService", "Socket data timeout!");
            } catch (IOException e) {
                e.printStackTrace();
                AppLog.logException(e);
            }
        } finally {
            if (socket != null) {
                AppLog.debug("ACS_CommService", "Close the socket");
                socket.close();
            }

        }

    }
}
