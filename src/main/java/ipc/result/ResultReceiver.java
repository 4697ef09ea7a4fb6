/*
 * Lets a result callback travel between processes inside a Parcel. Reading a parcel rebuilds the
 * callback from the binder stored in it. Writing a parcel stores the binder already held, or a new
 * local stub that wraps this object. A stub turns incoming result transactions into
 * onReceiveResult calls, which do nothing here unless a subclass acts on them.
 */
package ipc.result;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

import app.compat.ResultReceiverCreator;

public class ResultReceiver implements Parcelable
{
    public static final Parcelable.Creator<ResultReceiver> CREATOR = new ResultReceiverCreator(7);
    /**
     * Null until a binder is read from a parcel or writeToParcel creates a stub; once set it is
     * shared by every later write.
     */
    public ResultReceiverInterface binder;

    public ResultReceiver(Parcel parcel)
    {
        final IBinder strongBinder = parcel.readStrongBinder();
        ResultReceiverInterface receiverInterface;
        // A null binder in the parcel leaves binder null, so a later writeToParcel would wrap this
        // instance in a fresh stub.
        if (strongBinder == null)
            receiverInterface = null;
        else
        {
            // Use the local stub when in the same process, otherwise wrap the remote binder
            final IInterface localInterface = strongBinder.queryLocalInterface("android.support.v4.os.IResultReceiver");
            receiverInterface = localInterface instanceof ResultReceiverInterface ? (ResultReceiverInterface) localInterface : new ResultReceiverProxy(strongBinder);
        }
        binder = receiverInterface;
    }

    @Override
    public final int describeContents()
    {
        return 0;
    }

    public void onReceiveResult(int resultCode, Bundle resultData)
    {

    }

    @Override
    synchronized public final void writeToParcel(Parcel dest, int flags)
    {
        if (binder == null)
            binder = new ResultReceiverStub(this);

        dest.writeStrongBinder(binder.asBinder());
    }
}
