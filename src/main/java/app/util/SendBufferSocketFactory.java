/*
 * Socket factory whose every createSocket overload builds a plain java.net.Socket and sets its
 * send buffer (SO_SNDBUF) to 32768 bytes before returning it. The constructor opens a throwaway
 * unconnected socket only to log the platform default size next to the new one.
 */
package app.util;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

import javax.net.SocketFactory;

import logging.AppLog;

public final class SendBufferSocketFactory extends SocketFactory {
    public final int sendBufferSize = 32768;

    public SendBufferSocketFactory() {
        // try-with-resources closes the probe socket. An IOException from it is only logged, so
        // building the factory does not fail because of it.
        try (Socket socket = new Socket()) {
            Log.w("SendBufferSocketFactory",
                    String.format(
                            "Changing SO_SNDBUF on new sockets from %d to %d.",
                            socket.getSendBufferSize(), sendBufferSize));
        } catch (IOException e) {
            AppLog.logException(e);
        }
    }

    @Override
    public Socket createSocket() throws SocketException {
        Socket s = new Socket();
        // The size is a hint, and the operating system may round or cap it. Here it is set before
        // any connection exists.
        s.setSendBufferSize(sendBufferSize);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // This Socket constructor connects before returning, so in this overload and in the
        // remaining ones the buffer size is applied only after the connection is established.
        Socket s = new Socket(host, port);
        s.setSendBufferSize(sendBufferSize);
        return s;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = new Socket(host, port, localAddress, localPort);
        s.setSendBufferSize(sendBufferSize);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port) throws IOException {
        Socket s = new Socket(address, port);
        s.setSendBufferSize(sendBufferSize);
        return s;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket s = new Socket(address, port, localAddress, localPort);
        s.setSendBufferSize(sendBufferSize);
        return s;
    }
}
