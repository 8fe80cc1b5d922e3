/*
 * Reports the end of a logout from one process to another over Binder. onLogoutComplete carries a
 * user id, and onLogoutResult carries a user id and an int code. asInterface turns a received
 * IBinder into this interface, and the receiving side subclasses the stub. Each proxy method
 * writes the descriptor token and then its arguments. The stub reads the arguments back in the
 * same order and with the same types.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Logout result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface LogoutCallback extends IInterface {
    void onLogoutComplete(long uid) throws RemoteException;

    void onLogoutResult(long uid, int code) throws RemoteException;

    abstract class LogoutCallbackStub extends Binder implements LogoutCallback {
        /**
         * Shared with the peer process; 1 is Binder's FIRST_CALL_TRANSACTION, and other numbers
         * would dispatch to the wrong method.
         */
        static final int TRANSACTION_onLogoutComplete = 1;
        static final int TRANSACTION_onLogoutResult = 2;

        public LogoutCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.LogoutCallback");
        }

        public static LogoutCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.LogoutCallback");
            // Within one process the stub itself is returned and called directly. A remote binder
            // is wrapped in a Proxy that parcels each call.
            return localInterface != null && localInterface instanceof LogoutCallback
                    ? (LogoutCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onLogoutComplete:
                    data.enforceInterface("com.ximalaya.android.xchat.LogoutCallback");
                    // onLogoutComplete's parcel holds only the long uid after the token.
                    onLogoutComplete(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLogoutResult:
                    data.enforceInterface("com.ximalaya.android.xchat.LogoutCallback");
                    // The uid is read as a long before the code is read as an int, the order the
                    // proxy writes them. Java's left-to-right argument evaluation keeps the two
                    // reads in that order.
                    onLogoutResult(data.readLong(), data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.LogoutCallback");
                    return true;
                default:
                    // Any other code gets Binder's default handling, which calls neither method.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LogoutCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onLogoutComplete(long uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.LogoutCallback");
                    data.writeLong(uid);
                    this.remote.transact(TRANSACTION_onLogoutComplete, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLogoutResult(long uid, int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.LogoutCallback");
                    data.writeLong(uid);
                    // The code follows the uid; the stub reads them in exactly this order.
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onLogoutResult, data, reply, 0);
                    // Rethrows an exception the receiving side recorded in the reply header.
                    reply.readException();
                } finally {
                    // Returns both Parcels to the pool whether or not transact threw.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
