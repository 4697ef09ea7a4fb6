/*
 * Wraps a binder from another process so ResultReceiver can hold it as a ResultReceiverInterface
 * and write it back unchanged.
 */
package ipc.result;

import android.os.IBinder;

public final class ResultReceiverProxy implements ResultReceiverInterface
{
    public final IBinder binder;

    public ResultReceiverProxy(IBinder binder)
    {
        this.binder = binder;
    }

    @Override
    public final IBinder asBinder()
    {
        return binder;
    }
}
