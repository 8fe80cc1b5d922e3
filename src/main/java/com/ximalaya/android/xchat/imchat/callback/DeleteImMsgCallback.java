/*
 * Delivers the result of deleting IM messages across a Binder boundary: onDeleteSuccess takes no
 * arguments, and onDeleteError carries an int code. The side that wants the result implements
 * Stub, whose onTransact checks the interface token and calls the method named by the transaction
 * code. The side that reports calls asInterface, which returns the in-process Stub unchanged or
 * wraps a remote IBinder in Proxy. Proxy and onTransact must keep the same codes and the same
 * argument order.
 */
package com.ximalaya.android.xchat.imchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: IM message delete result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface DeleteImMsgCallback extends IInterface {
    void onDeleteSuccess() throws RemoteException;

    void onDeleteError(int code) throws RemoteException;

    abstract class Stub extends Binder implements DeleteImMsgCallback {
        /**
         * Both Proxy and onTransact key on these values, so changing one side alone breaks
         * dispatch.
         */
        static final int TRANSACTION_onDeleteSuccess = 1;
        static final int TRANSACTION_onDeleteError = 2;

        public Stub() {
            // Registering the descriptor is what lets queryLocalInterface return this object
            // inside the same process.
            attachInterface(this, "com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
        }

        public static DeleteImMsgCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A local match is returned directly, so its calls run synchronously on the caller's
            // thread. Anything else gets a new Proxy.
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
            return localInterface != null && localInterface instanceof DeleteImMsgCallback
                    ? (DeleteImMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onDeleteSuccess:
                    // Throws SecurityException if the Parcel's leading token does not name this
                    // interface.
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
                    onDeleteSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onDeleteError:
                    data.enforceInterface("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
                    // Reads the single int that Proxy's onDeleteError wrote.
                    onDeleteError(data.readInt());
                    // Writes the no-exception marker that Proxy's readException expects.
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers a descriptor query with the interface name.
                    reply.writeString("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
                    return true;
                default:
                    // Other codes fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DeleteImMsgCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onDeleteSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
                    this.remote.transact(TRANSACTION_onDeleteSuccess, data, reply, 0);
                    // Rethrows an exception that the Stub side recorded in the reply.
                    reply.readException();
                } finally {
                    // The finally block recycles both Parcels whether or not transact succeeds.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onDeleteError(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.imchat.callback.DeleteImMsgCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onDeleteError, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
