/*
 * Local binder side of a ResultReceiver. It registers under the result-receiver interface
 * descriptor, so queryLocalInterface returns it within the same process. It decodes incoming
 * transactions into onReceiveResult calls on the wrapped receiver.
 */
package ipc.result;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

public final class ResultReceiverStub extends Binder implements ResultReceiverInterface
{
    public static final int TRANSACTION_NONE = 0;
    public final ResultReceiver receiver;

    public ResultReceiverStub(ResultReceiver receiver)
    {
        super();
        this.receiver = receiver;
        // This registration is what lets ResultReceiver's parcel constructor recognise a
        // same-process binder and skip the proxy.
        this.attachInterface(this, "android.support.v4.os.IResultReceiver");
    }

    public final boolean handleTransaction(int transaction, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        switch (transaction)
        {
            case IBinder.FIRST_CALL_TRANSACTION:
                // A caller that wrote a different interface token gets a SecurityException and
                // never reaches onReceiveResult.
                data.enforceInterface("android.support.v4.os.IResultReceiver");
                final int resultCode = data.readInt();
                // A nonzero int flag means a Bundle follows; zero means the sender passed null.
                final Bundle resultData = data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null;
                receiver.onReceiveResult(resultCode, resultData);
                return true;
            case IBinder.INTERFACE_TRANSACTION:
                reply.writeString("android.support.v4.os.IResultReceiver");
                return true;
            default:
                // Any other code goes to the base Binder handling.
                return super.onTransact(transaction, data, reply, flags);
        }
    }

    @Override
    public final IBinder asBinder()
    {
        return this;
    }

    @Override
    public final boolean onTransact(int transaction, Parcel data, Parcel reply, int flags) throws RemoteException
    {
        return handleTransaction(transaction, data, reply, flags);
    }
}
