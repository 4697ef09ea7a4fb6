/*
 * Keeps one TCP connection to a server on port 12000, run on its own thread, and hands received
 * bytes to the listener's decoder. run connects, reports each ConnectionState change through
 * setState, reads until the stream ends or fails, then closes and reports DISCONNECT. setState
 * treats the listener as a CommService and updates its connection flags and state; on connect it
 * also asks the peer for info through the service's sender. closeConnection can be called from
 * another thread to end the read loop.
 */
package app.comm;

import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;

import pl.dordero.wacs.ACS_Protocol.ACS_Sender;
import pl.dordero.wacs.CommService;

import logging.AppLog;

public final class TcpClient implements Runnable {
    /**
     * Counts constructed clients; nothing here decrements it.
     */
    public static int instanceCount = 0;

    public ConnectionState state = ConnectionState.DISCONNECT;
    /**
     * Read loop condition; closeConnection clears it to stop reading.
     */
    public boolean running = false;
    public DataOutputStream output = null;
    public InputStream input = null;
    public Socket socket = null;

    /**
     * One receive buffer reused by every read, so only its first readSize bytes are fresh each
     * time.
     */
    public final byte[] buffer = new byte[5000];
    public ConnectionListener listener = null;

    public int connectionCount = 0;
    /**
     * Held for the whole of run, so concurrent run calls are serialized: a second caller waits
     * until the first connection has ended.
     */
    public final Object lock = new Object();

    /**
     * Host used on each run; set it before run to reach another server.
     */
    public String serverAddress = "192.168.0.1";

    public TcpClient(ConnectionListener listener) {
        super();
        this.listener = listener;
        instanceCount++;
    }

    /**
     * Each step is guarded, so a second call, as run makes after its finally block, only clears
     * running again.
     */
    public final void closeConnection() {
        if (this.output != null) {
            try {
                this.output.flush();
            } catch (IOException e) {
                AppLog.logException(e);
            }

             try {
                 this.output.close();
            } catch (IOException e) {
                 AppLog.logException(e);
             }
        }

        if (this.socket != null) {
            try {
                AppLog.debug("ACS_TCPCommClient", "Close the socket");
                this.socket.close();
                this.socket = null;
            } catch (IOException e) {
                AppLog.logException(e);
            }
        }

        this.running = false;
        this.input = null;
        this.output = null;
        this.socket = null;
    }

    public final void setState(ConnectionState value) {
        // Repeating the current state does nothing, so listener side effects fire once per change.
        if(state != value) {
            state = value;
            if (this.listener != null) {
                // The listener must be a CommService; any other ConnectionListener makes this cast
                // throw.
                CommService service = (CommService) this.listener;
                switch (state) {
                    case DISCONNECT:
                        AppLog.debug("ACS_CommService", "TCP Listener onStop");
                        service.setConnected(false);
                        service.acsConnected = false;
                        service.reconnectDelay = 5;
                        ConnState status = service.serviceState;
                        // After a drop the service state falls back to TCP_NOCONNECT only from a
                        // connected state; other states are left as they are.
                        if (status == ConnState.TCP_CONNECT || status == ConnState.ACS_CONNECT) {
                            service.setServiceState(ConnState.TCP_NOCONNECT);
                        }
                        break;
                    case CONNECTING:
                        AppLog.debug("ACS_CommService", "TCP Listener Connecting");
                        service.setServiceState(ConnState.TCP_CONNECTING);
                        break;
                    case CONNECT:
                        AppLog.debug("ACS_CommService", "TCP Listener onTCPConnect");
                        service.setConnected(true);
                        service.setServiceState(ConnState.TCP_CONNECT);
                        // A fresh connection resets the retry count and requests slave info and
                        // then general info, with these calls made on the thread running run.
                        service.retryCount = 0;
                        ACS_Sender sender = service.sender;
                        sender.sendInfoSlaveREQ();
                        sender.sendInfoREQ();
                }
            }
        }

    }

    @Override
    public final void run() {
        synchronized(this.lock) {
            if(this.connectionCount > 0) {
                return;
            }

            ++this.connectionCount;

            this.setState(ConnectionState.CONNECTING);
            try {
                this.socket = new Socket();
                SocketAddress address = new InetSocketAddress(this.serverAddress, 12000);
                // Connect waits up to 10 seconds, and the same 10 seconds become the read timeout,
                // so 10 seconds without incoming data ends the connection through the IOException
                // catch below.
                this.socket.connect(address, 10000);
                this.socket.setSoTimeout(10000);
                boolean tcpNoDelay = this.socket.getTcpNoDelay();
                // Nagle's algorithm is turned off so small frames go out without delay.
                if(!tcpNoDelay) {
                    if(AppLog.enabled) {
                        AppLog.log("ACS_TCPCommClient", Log.WARN ,"TCP No delay is: false. Changing to true");
                    }

                    this.socket.setTcpNoDelay(true);
                }

                try {
                    this.output = new DataOutputStream(this.socket.getOutputStream());
                    this.input = this.socket.getInputStream();
                    // CONNECT is reported, and its info requests sent, before the first read.
                    this.setState(ConnectionState.CONNECT);
                    this.running = true;

                    while(this.running) {
                        int readSize = this.input.read(this.buffer);
                        // -1 means the peer closed the stream; a zero-length read is skipped.
                        if(readSize < 0) {
                            break;
                        }

                        if(readSize > 0 && this.listener != null) {
                            ((CommService) this.listener).decoder.putData(this.buffer, readSize);
                        }
                    }
                } catch (IOException e) {
                    AppLog.logException(e);
                } catch (Exception e) {
                    e.printStackTrace();
                    AppLog.logException(e);
                } finally {
                    AppLog.error("ACS_TCPCommClient", "Close the socket!!");
                    this.closeConnection();
                }
            } catch (SocketTimeoutException e) {
                AppLog.error("ACS_TCPCommClient", "C: SocketTimeout!");
                AppLog.logException(e);
            } catch (Exception e) {
                AppLog.error("ACS_TCPCommClient", "C: Error");
                AppLog.logException(e);
            }

            // Every caught failure ends here, so the listener sees DISCONNECT and the counter
            // drops back before the lock is released.
            this.closeConnection();
            this.setState(ConnectionState.DISCONNECT);
            --this.connectionCount;
        }
    }
}
