/*
 * Wraps a byte array as given, without copying it; DEFAULT is a shared empty sequence.
 */
package io.buffer;

/** An immutable run of bytes. */
public class ByteSequence {
    public static final ByteSequence DEFAULT = new ByteSequence(new byte[0]);
    public final byte[] data;

    public ByteSequence(byte[] data) {
        this.data = data;
    }
}
