/*
 * Delivers one of two int values to a receiver across Binder: onVersionUpdated carries a value,
 * and onVersionFailed carries a code. A receiver extends Stub; a caller wraps the receiver's
 * binder with asInterface, which gives back the Stub in the same process and a Proxy otherwise.
 * The Proxy writes an interface token and the int, and onTransact reads them back and calls the
 * method chosen by the transaction code.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder callback: Group status read from the local store. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IGetLocalGroupInfoVersionCallback extends IInterface {
    void onVersionUpdated(int version) throws RemoteException;

    void onVersionFailed(int code) throws RemoteException;

    abstract class Stub extends Binder implements IGetLocalGroupInfoVersionCallback {
        /**
         * Both methods send a single int, so only these codes tell them apart; swapping them would
         * deliver values to the wrong method without any error.
         */
        static final int TRANSACTION_onVersionUpdated = 1;
        static final int TRANSACTION_onVersionFailed = 2;

        public Stub() {
            // Lets queryLocalInterface find this Stub by descriptor, so asInterface can avoid the
            // Proxy in-process.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
        }

        /**
         * null in, null out; a local implementation is returned as is; a remote binder is wrapped
         * in a new Proxy.
         */
        public static IGetLocalGroupInfoVersionCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
            return localInterface != null && localInterface instanceof IGetLocalGroupInfoVersionCallback
                    ? (IGetLocalGroupInfoVersionCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onVersionUpdated:
                    // Fails with an exception when the incoming token is not this interface's
                    // descriptor.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
                    // The int is read back exactly as the Proxy wrote it; for example, 3 written
                    // by onVersionUpdated arrives as 3.
                    onVersionUpdated(data.readInt());
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onVersionFailed:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
                    onVersionFailed(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    // Answers the framework's descriptor query with the same string used by
                    // attachInterface.
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
                    return true;
                default:
                    // Any other code is left to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetLocalGroupInfoVersionCallback {
            /**
             * Binder of the receiving side, target of every transaction this Proxy makes.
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
            public void onVersionUpdated(int version) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
                    data.writeInt(version);
                    this.remote.transact(TRANSACTION_onVersionUpdated, data, reply, 0);
                    // Turns an exception written by the receiver into one thrown here.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, whether or not the call succeeded.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onVersionFailed(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupInfoVersionCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onVersionFailed, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
