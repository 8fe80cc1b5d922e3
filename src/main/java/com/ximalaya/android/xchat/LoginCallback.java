/*
 * Reports a login outcome from one process to another over Binder: success with the user id, or
 * failure with a code and a message. asInterface wraps a received IBinder, and the receiving side
 * subclasses the stub. Each proxy method writes the descriptor token and then its arguments into a
 * pooled Parcel. The stub reads the arguments back in the same order and with the same types
 * before calling the implementation.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Login result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface LoginCallback extends IInterface {
    void onLoginSuccess(long uid) throws RemoteException;

    void onLoginFailure(int code, String msg) throws RemoteException;

    abstract class LoginCallbackStub extends Binder implements LoginCallback {
        /**
         * These codes are shared with the other process; 1 is Binder's FIRST_CALL_TRANSACTION, and
         * changing them breaks peers built with the old values.
         */
        static final int TRANSACTION_onLoginSuccess = 1;
        static final int TRANSACTION_onLoginFailure = 2;

        public LoginCallbackStub() {
            attachInterface(this, "com.ximalaya.android.xchat.LoginCallback");
        }

        public static LoginCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.LoginCallback");
            // A binder from this process gives back the stub itself, with calls made directly on
            // the caller's thread. Any other binder is wrapped in a Proxy.
            return localInterface != null && localInterface instanceof LoginCallback
                    ? (LoginCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onLoginSuccess:
                    // A token that does not match this descriptor makes enforceInterface throw
                    // SecurityException before onLoginSuccess runs.
                    data.enforceInterface("com.ximalaya.android.xchat.LoginCallback");
                    // readLong consumes the long that writeLong put after the token. Reading it
                    // with another type would misplace the value.
                    onLoginSuccess(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onLoginFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.LoginCallback");
                    // code is read before msg, as the proxy writes them. A null msg sent through
                    // writeString comes back as null from readString, so the handler must accept
                    // null.
                    onLoginFailure(data.readInt(), data.readString());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.LoginCallback");
                    return true;
                default:
                    // Codes other than the two above and the descriptor query fall to Binder's
                    // default handling, which calls neither method.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements LoginCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onLoginSuccess(long uid) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.LoginCallback");
                    data.writeLong(uid);
                    this.remote.transact(TRANSACTION_onLoginSuccess, data, reply, 0);
                    // readException rethrows an exception the receiving side wrote into the reply
                    // header.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, after success or failure alike.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onLoginFailure(int code, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.LoginCallback");
                    data.writeInt(code);
                    data.writeString(msg);
                    this.remote.transact(TRANSACTION_onLoginFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
