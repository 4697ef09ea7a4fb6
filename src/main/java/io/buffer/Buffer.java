/*
 * Tracks a ring of segments and hands out the segment where the next bytes go, linking a new tail
 * when the current one lacks room. size is not changed here.
 */
package io.buffer;

/** Bytes held in a circular list of segments; head is the oldest, head.prev the tail. */
public class Buffer {
    public Segment head;
    public long size;

    /** The tail segment if minimumCapacity more bytes fit, otherwise a new empty tail. */
    public Segment writableSegment(int minimumCapacity) {
        if (head == null) {
            head = new Segment();
            head.next = head;
            head.prev = head;
            return head;
        }
        Segment tail = head.prev;
        // Example: with limit 8000, a request for 200 bytes needs 8200 > 8192, so a new segment is
        // linked between the old tail and head.
        if (tail.limit + minimumCapacity > 8192) {
            Segment s = new Segment();
            s.prev = tail;
            s.next = head;
            tail.next = s;
            head.prev = s;
            tail = s;
        }
        return tail;
    }
}
