/*
 * Wraps an OkHttp RequestBody so that a firmware upload reports its progress. Content type and
 * length pass straight through to the delegate. writeTo routes the delegate's bytes through a
 * FirmwareProgressHandler, which is built with this object and the real sink.
 */
package transfer;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;

import app.util.FirmwareProgressHandler;

import upload.UploadProgressBody;

/**
 * Sends the delegate body unchanged, but through a FirmwareProgressHandler, so every write to the
 * socket updates the upload percentage.
 */
public final class BodyHolder extends RequestBody {
    public final RequestBody delegate;
    public final UploadProgressBody progress;

    public BodyHolder(RequestBody delegate, UploadProgressBody progress) {
        this.delegate = delegate;
        this.progress = progress;
    }

    @Override
    public MediaType contentType() {
        return delegate.contentType();
    }

    @Override
    public long contentLength() throws IOException {
        return delegate.contentLength();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        BufferedSink progressSink = Okio.buffer(new FirmwareProgressHandler(this, sink));
        delegate.writeTo(progressSink);
        // The delegate writes into a new buffer over the progress sink, so this flush pushes the
        // last buffered bytes through the handler into the real sink before OkHttp goes on.
        progressSink.flush();
    }
}
