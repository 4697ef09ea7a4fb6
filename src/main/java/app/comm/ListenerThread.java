/*
 * Thread that runs the given BroadcastListener and keeps it reachable so its fields can be read.
 */
package app.comm;

public final class ListenerThread extends Thread {
    public final BroadcastListener listener;

    public ListenerThread(final BroadcastListener listener) {
        super(listener);
        this.listener = listener;
    }
}
