package ipc.result;

import android.os.IInterface;

/** A ResultReceiver's binder end, local (ResultReceiverStub) or remote (ResultReceiverProxy). */
public interface ResultReceiverInterface extends IInterface {
}
