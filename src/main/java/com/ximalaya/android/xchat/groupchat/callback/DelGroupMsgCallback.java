/*
 * Carries the result of a local group action across a binder as one of two calls, onComplete or
 * onFailure with an int code. asInterface picks the path: it returns the Stub itself when the
 * binder lives in this process, and otherwise a Proxy that writes the interface token and
 * arguments into a Parcel and sends them with a transaction code. On the receiving side onTransact
 * matches the code, checks the token, reads the arguments in the same order and calls the method
 * the receiver implements.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Local group action result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface DelGroupMsgCallback extends IInterface {
    void onComplete() throws RemoteException;

    void onFailure(int code) throws RemoteException;

    abstract class DelGroupMsgCallbackStub extends Binder implements DelGroupMsgCallback {
        /**
         * Both ends must use the same numbers; a mismatch sends the call to the wrong method or to
         * Binder's default handling.
         */
        static final int TRANSACTION_onComplete = 1;
        static final int TRANSACTION_onFailure = 2;

        public DelGroupMsgCallbackStub() {
            // Registering under the descriptor is what lets queryLocalInterface return this
            // object, so same-process callers skip the Parcel path.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
        }

        public static DelGroupMsgCallback asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy, so callers must check the result.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
            return localInterface != null && localInterface instanceof DelGroupMsgCallback
                    ? (DelGroupMsgCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onComplete:
                    // enforceInterface reads the token first and throws SecurityException on a
                    // mismatch, so it has to run before any argument is read.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
                    onComplete();
                    // Writes the success header that the Proxy's readException consumes before it
                    // returns.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
                    onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DelGroupMsgCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onComplete() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                // Both parcels come from a pool, and the finally block recycles them even when
                // transact or readException throws.
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
                    this.remote.transact(TRANSACTION_onComplete, data, reply, 0);
                    // readException rethrows here any exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.DelGroupMsgCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onFailure, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
