/*
 * Carries a two-outcome result from one process to another over Binder. A caller holding an
 * IBinder turns it into this interface with asInterface, and the receiving side subclasses the
 * stub and implements onSuccess and onFailure. Each proxy method writes the descriptor token into
 * a pooled Parcel and sends it under a fixed transaction code. On the receiving side, onTransact
 * checks the token, calls the matching method and writes an empty success header that the proxy
 * reads back. Neither call carries arguments, so only the transaction code tells the two outcomes
 * apart.
 */
package com.ximalaya.android.xchat;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Local session delete result. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface DeleteLocalSessionCallback extends IInterface {
    void onSuccess() throws RemoteException;

    void onFailure() throws RemoteException;

    abstract class DeleteLocalSessionCallbackStub extends Binder implements DeleteLocalSessionCallback {
        /**
         * These codes are the contract with the other process, and 1 is Binder's
         * FIRST_CALL_TRANSACTION. A peer built with other numbers would get the wrong method
         * called.
         */
        static final int TRANSACTION_onSuccess = 1;
        static final int TRANSACTION_onFailure = 2;

        public DeleteLocalSessionCallbackStub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process hands back this object itself.
            attachInterface(this, "com.ximalaya.android.xchat.DeleteLocalSessionCallback");
        }

        public static DeleteLocalSessionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
            // queryLocalInterface finds an object only when the binder lives in this process. In
            // that case calls go straight to it, on the caller's thread, with no parceling. A
            // binder from another process yields null and is wrapped in a Proxy.
            return localInterface != null && localInterface instanceof DeleteLocalSessionCallback
                    ? (DeleteLocalSessionCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onSuccess:
                    // enforceInterface throws SecurityException when the token the proxy wrote
                    // does not match this descriptor, so a mismatched caller never reaches
                    // onSuccess.
                    data.enforceInterface("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
                    onSuccess();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onFailure:
                    data.enforceInterface("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
                    onFailure();
                    reply.writeNoException();
                    return true;
                // Answers Binder's standard descriptor query with this interface's name; no token
                // check is done for it.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements DeleteLocalSessionCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onSuccess() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
                    this.remote.transact(TRANSACTION_onSuccess, data, reply, 0);
                    // readException rethrows an exception that the receiving side recorded in the
                    // reply header, so a failure over there surfaces here instead of being lost.
                    reply.readException();
                } finally {
                    // Both pooled Parcels go back in finally, after a RemoteException as well as
                    // after success; neither may be used after recycle.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onFailure() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.DeleteLocalSessionCallback");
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
