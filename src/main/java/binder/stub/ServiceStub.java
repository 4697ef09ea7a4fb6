package binder.stub;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class ServiceStub extends Binder implements IInterface {
    public ServiceStub(String descriptor) {
        this.attachInterface(this, descriptor);
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel source, Parcel reply, int flags) throws RemoteException {
        boolean processed;
        // Codes above LAST_CALL_TRANSACTION are system transactions and go to Binder
        // first. User codes must carry this interface's token, or enforceInterface throws before
        // handleRequest runs.
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            processed = super.onTransact(code, source, reply, flags);
        } else {
            source.enforceInterface(getInterfaceDescriptor());
            processed = false;
        }
        if (processed) {
            return true;
        }
        return handleRequest(code, reply);
    }

    /**
     * Subclasses override this to answer user codes. Returning false reports the code as
     * unhandled.
     */
    public boolean handleRequest(int code, Parcel reply) {
        return false;
    }
}
