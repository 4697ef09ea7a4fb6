/*
 * An immutable pair, set once in the constructor: the FirmwareUpdateTask that receives progress,
 * and the total byte count that stands for 100 %.
 */
package upload;

import app.comm.FirmwareUpdateTask;

/**
 * What FirmwareProgressHandler needs to report the upload: the task that publishes the progress
 * and the file size the percentage is computed against.
 */
public final class UploadProgressBody {
    public final FirmwareUpdateTask listener;
    public final long contentLength;

    public UploadProgressBody(FirmwareUpdateTask listener, long contentLength) {
        this.listener = listener;
        this.contentLength = contentLength;
    }
}
