package app.comm;

/** The owner a TcpClient reports to; CommService is the one implementation. */
public interface ConnectionListener {
}
