/*
 * recycle sets pos and limit to 0 and leaves the data array and the links as they are.
 */
package io.buffer;

/** Segments are not pooled: a segment given back is emptied and left to the garbage collector. */
public final class SegmentPool {
    public static void recycle(Segment segment) {
        segment.pos = 0;
        segment.limit = 0;
    }
}
