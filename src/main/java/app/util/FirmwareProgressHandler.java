/*
 * Wraps an okio sink so that each write is forwarded first and then counted. The running byte
 * total is turned into a percentage of the upload body's content length and published to the
 * firmware update listener as a progress string.
 */
package app.util;

import app.comm.FirmwareUpdateTask;

import java.io.IOException;

import okio.Buffer;
import okio.ForwardingSink;
import okio.Sink;

import logging.AppLog;

import pl.dordero.wacs.R;

import transfer.BodyHolder;

import upload.UploadProgressBody;

public final class FirmwareProgressHandler extends ForwardingSink {
    public long bytesDone = 0;
    public final BodyHolder holder;

    public FirmwareProgressHandler(BodyHolder holder, Sink delegate) {
        super(delegate);
        this.holder = holder;
    }

    @Override
    public void write(Buffer source, long byteCount) throws IOException {
        super.write(source, byteCount);
        this.bytesDone += byteCount;

        UploadProgressBody upbody = holder.progress;
        // Example: 512 of 2048 bytes gives 25.0, and the long cast shows it as 25%, dropping any
        // fraction.
        float progressPercentage = (((float) bytesDone / upbody.contentLength) * 100.0f);
        AppLog.debug("FirmwareUpdate", bytesDone + "/" + upbody.contentLength);
        FirmwareUpdateTask.publishUploadProgress(upbody.listener, new String[]{upbody.listener.activity.getString(R.string.upgrade_dialog_progress) + ": " + (long) progressPercentage + "%"});
    }
}
