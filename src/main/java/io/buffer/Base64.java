/*
 * Holds the standard Base64 alphabet as UTF-8 bytes, built once in the static initialiser.
 */
package io.buffer;

import bytes.ByteSequences;

public abstract class Base64 {
    public static final byte[] STANDARD_ENCODE_MAP;

    static {
        // Reading the field makes sure ByteSequence is initialised first.
        ByteSequence ignored = ByteSequence.DEFAULT;
        // Index i holds the character for the 6-bit value i, so 0 gives A and 63 gives /.
        STANDARD_ENCODE_MAP = ByteSequences.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data;
        ByteSequences.encodeUtf8("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_");
    }
}
