/*
 * Defines a two-method Binder callback that lets one process tell another that the local group
 * member list changed, optionally with an int code. Stub is the receiving side: onTransact checks
 * the interface token and maps transaction codes 1 and 2 onto onUpdate and onUpdateWithCode. Proxy
 * is the calling side: it writes the same token and arguments into a Parcel, sends them through
 * the remote IBinder and waits for the reply. asInterface picks between a local object and a new
 * Proxy, so callers get instances through it.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface UpdateLocalGroupMemberListCallback extends IInterface {
    void onUpdate() throws RemoteException;

    void onUpdateWithCode(int code) throws RemoteException;

    abstract class Stub extends Binder implements UpdateLocalGroupMemberListCallback {
        /**
         * Transaction codes shared by Stub.onTransact and Proxy; both sides must use the same
         * numbers, or a call falls through to the default branch.
         */
        static final int TRANSACTION_onUpdate = 1;
        static final int TRANSACTION_onUpdateWithCode = 2;

        public static UpdateLocalGroupMemberListCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null local interface means the binder belongs to this process, so that object
            // is returned as is and calls skip parceling; otherwise every call goes through a
            // Proxy.
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
            return localInterface != null && localInterface instanceof UpdateLocalGroupMemberListCallback
                    ? (UpdateLocalGroupMemberListCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onUpdate:
                    // enforceInterface throws SecurityException if the parcel's token does not
                    // match this descriptor, so onUpdate is never reached with a foreign parcel.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
                    onUpdate();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onUpdateWithCode:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
                    // Reads exactly the one int that Proxy.onUpdateWithCode writes after the
                    // token; the read order must match the write order.
                    onUpdateWithCode(data.readInt());
                    reply.writeNoException();
                    return true;
                // Answers the framework's descriptor query without any token check.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements UpdateLocalGroupMemberListCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onUpdate() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
                    // Flags 0 makes this a two-way call, so the thread blocks until the Stub has
                    // run onUpdate and written its reply.
                    this.remote.transact(TRANSACTION_onUpdate, data, reply, 0);
                    // Rethrows an exception the remote side recorded in the reply; after
                    // writeNoException on the Stub side it returns normally.
                    reply.readException();
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onUpdateWithCode(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IUpdateLocalGroupMemberListCallback");
                    data.writeInt(code);
                    this.remote.transact(TRANSACTION_onUpdateWithCode, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
