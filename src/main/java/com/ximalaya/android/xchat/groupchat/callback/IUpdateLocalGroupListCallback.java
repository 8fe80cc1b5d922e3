/*
 * Reports whether the local group list was saved, across a Binder boundary: onUpdated signals
 * success with no data, and onResult delivers an int code. The receiving side subclasses Stub,
 * whose onTransact validates the interface token and calls the method that matches the transaction
 * code. The calling side uses asInterface, which returns the in-process Stub directly or wraps a
 * remote IBinder in Proxy. Proxy serializes the token and any code into a Parcel under the same
 * numbers onTransact switches on.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Local group list saved. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IUpdateLocalGroupListCallback extends IInterface {
    void onUpdated() throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IUpdateLocalGroupListCallback {
        /**
         * onTransact and Proxy must agree on these numbers. Swapping them would make onUpdated and
         * onResult trigger each other.
         */
        static final int TRANSACTION_onUpdated = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Binds the descriptor to this object; asInterface relies on it when it calls
            // queryLocalInterface.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
        }

        public static IUpdateLocalGroupListCallback asInterface(IBinder binder) {
            // A null binder yields null rather than a Proxy around nothing.
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
            // The instanceof test keeps a local object of another interface from being cast. Such
            // a binder gets a Proxy instead.
            return localInterface != null && localInterface instanceof IUpdateLocalGroupListCallback
                    ? (IUpdateLocalGroupListCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onUpdated:
                    // Rejects with SecurityException a Parcel whose leading token, written by
                    // writeInterfaceToken, does not match this descriptor.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
                    onUpdated();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
                    // The single int written by Proxy's onResult is read here and passed on
                    // unchanged.
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Lets a client confirm which interface this Binder speaks.
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
                    return true;
                default:
                    // Codes outside the shown cases fall back to Binder.onTransact.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IUpdateLocalGroupListCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onUpdated() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
                    this.remote.transact(TRANSACTION_onUpdated, data, reply, 0);
                    // Surfaces on this side an exception that the remote side reported in the
                    // reply.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, so they go back to the pool on every
                    // path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupListCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
