/*
 * Rebuilds a ResultReceiver from a parcel and allocates arrays of it; the constructor's int is
 * ignored, so every instance behaves the same.
 */
package app.compat;

import android.os.Parcel;
import android.os.Parcelable;

import ipc.result.ResultReceiver;

/** Creator for ResultReceiver. The int was the case number of a merged creator; only one is left. */
public final class ResultReceiverCreator implements Parcelable.Creator<ResultReceiver> {
    public ResultReceiverCreator(int type) {
    }

    @Override
    public ResultReceiver createFromParcel(Parcel source) {
        return new ResultReceiver(source);
    }

    @Override
    public ResultReceiver[] newArray(int size) {
        return new ResultReceiver[size];
    }
}
