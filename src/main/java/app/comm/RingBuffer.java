/*
 * Fixed 2000-byte circular buffer in which tcp_pos is the read index and buffered_len is the count
 * of unread bytes. copyOut and read copy bytes without consuming them, and consume advances past
 * them.
 */
package app.comm;

public final class RingBuffer {

    public int buffered_len = 0;
    public byte[] buffer;

    public int tcp_pos = 0;

    public RingBuffer() {
        buffer = new byte[2000];
    }

    /**
     * With tcp_pos 1990 and length 20, the index wraps to (1990+20) % 2000 = 10.
     */
    public final void consume(int length) {
        if (length > buffered_len)
            throw new IllegalArgumentException("Not enough data to consume! remaining=" + buffered_len + ", requested=" + length);

        tcp_pos = (tcp_pos + length) % buffer.length;
        buffered_len -= length;
    }

    public final void copyOut(int length, byte[] dest) {
        if (length > dest.length)
            throw new ArrayIndexOutOfBoundsException();
        if (length > buffered_len)
            throw new ArrayIndexOutOfBoundsException();

        int pos = tcp_pos % buffer.length;
        int remaining = length;
        int destOffset = 0;

        // Each pass copies only up to the array end, so a wrapped region takes two passes: 20
        // bytes from 1990 come as 10 from the end and 10 from index 0.
        while (remaining > 0) {
            int chunk_length = Math.min(remaining, buffer.length - pos);
            System.arraycopy(buffer, pos, dest, destOffset, chunk_length);
            pos = (pos + chunk_length) % buffer.length;
            remaining -= chunk_length;
            destOffset += chunk_length;
        }
    }

    public final byte[] read(int length) {
        if (length > buffered_len)
            throw new ArrayIndexOutOfBoundsException("Possible length=" + buffered_len + ", but requested=" + length);

        byte[] result = new byte[length];
        copyOut(length, result);
        return result;
    }

}
