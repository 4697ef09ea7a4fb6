/*
 * Wraps a string's UTF-8 bytes in a new ByteSequence; a null string throws NullPointerException.
 */
package bytes;

import io.buffer.ByteSequence;
import java.nio.charset.StandardCharsets;

public final class ByteSequences {
    public static ByteSequence encodeUtf8(String s) {
        return new ByteSequence(s.getBytes(StandardCharsets.UTF_8));
    }
}
