/*
 * Passes a single long value, or an int failure code, from one side of a Binder connection to the
 * other. A receiver extends GetGroupLastEnterTimeCallbackStub and implements onSuccess and
 * onFailure. Callers obtain an instance via asInterface, which returns that stub directly when it
 * lives in the caller's process and otherwise a Proxy. Proxy methods marshal the argument after an
 * interface token, and onTransact checks the token, unmarshals the argument and invokes the
 * matching method.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: A group value read from the local store. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface GetGroupLastEnterTimeCallback extends IInterface {
    void onSuccess(long value) throws RemoteException;

    void onFailure(int code) throws RemoteException;

    abstract class GetGroupLastEnterTimeCallbackStub extends Binder implements GetGroupLastEnterTimeCallback {
        /**
         * The Proxy writes these numbers and onTransact switches on them, so both must change
         * together.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public GetGroupLastEnterTimeCallbackStub() {
            // Makes queryLocalInterface return this object for the descriptor, which is how
            // asInterface skips the Proxy in-process.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
        }

        /**
         * A null binder yields null; a binder with a local GetGroupLastEnterTimeCallback yields
         * that object; any other yields a Proxy.
         */
        public static GetGroupLastEnterTimeCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
            return localInterface != null && localInterface instanceof GetGroupLastEnterTimeCallback
                    ? (GetGroupLastEnterTimeCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
                    // readLong mirrors the Proxy's writeLong, so all 64 bits arrive and no value
                    // is truncated.
                    onSuccess(data.readLong());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
                    onFailure(data.readInt());
                    reply.writeNoException();
                    return true;
                // Reply to the framework's descriptor query; it must equal the string passed to
                // attachInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
                    return true;
                default:
                    // Codes other than the two transactions and the descriptor query go to
                    // Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements GetGroupLastEnterTimeCallback {
            /**
             * Binder of the receiving side; every call on this Proxy is a transaction on it.
             */
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess(long value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
                    data.writeLong(value);
                    this.remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    // An exception reported by the receiver surfaces here on the caller's thread.
                    reply.readException();
                } finally {
                    // Recycling in finally returns both Parcels to the pool on success and on
                    // failure alike.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.GetGroupLastEnterTimeCallback");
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
