package stream;

import io.buffer.AsyncTimeout;

/** The AsyncTimeout that TimeoutSink and TimeoutSource pairs share. */
public class StreamTimeout extends AsyncTimeout {
}
