/*
 * One node of a Buffer's ring with its own fixed array; pop() joins its neighbours and clears its
 * own links.
 */
package io.buffer;

/** 8192 bytes of a Buffer; the readable bytes are data[pos..limit). */
public final class Segment {
    public final byte[] data = new byte[8192];
    public int pos;
    public int limit;
    public Segment next;
    public Segment prev;

    /** Unlinks this segment and returns the one after it, or null if it was the only one. */
    public Segment pop() {
        Segment result = next != this ? next : null;
        prev.next = next;
        next.prev = prev;
        next = null;
        prev = null;
        return result;
    }
}
