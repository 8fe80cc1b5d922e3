/*
 * Moves a list of GroupMemberInfo, or an int code, from a caller to a receiver over Binder. The
 * receiver subclasses Stub and implements onGroupMemberListLoaded and onResult. Callers get an
 * object from asInterface: the Stub itself in the same process, otherwise a Proxy. The Proxy
 * writes an interface token and the typed list, and onTransact checks the token, rebuilds the list
 * with GroupMemberInfo.CREATOR and calls the receiver's method.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;

import java.util.List;

/**
 * Binder callback: Local group members. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IGetLocalGroupMemberListCallback extends IInterface {
    void onGroupMemberListLoaded(List<GroupMemberInfo> members) throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IGetLocalGroupMemberListCallback {
        /**
         * These two codes must stay the same in Proxy and onTransact, or calls reach the wrong
         * method.
         */
        static final int TRANSACTION_onGroupMemberListLoaded = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Registers the descriptor for this Stub, which lets asInterface return it without a
            // Proxy in-process.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
        }

        /**
         * null stays null, a local implementation is returned as is, and anything else is wrapped
         * in a Proxy.
         */
        public static IGetLocalGroupMemberListCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
            return localInterface != null && localInterface instanceof IGetLocalGroupMemberListCallback
                    ? (IGetLocalGroupMemberListCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onGroupMemberListLoaded:
                    // Rejects with an exception a Parcel whose token is not this descriptor.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
                    // Elements are rebuilt with GroupMemberInfo.CREATOR; a list sent as null
                    // arrives as null, and an empty one as an empty ArrayList, so the receiver
                    // must handle both.
                    onGroupMemberListLoaded(data.createTypedArrayList(GroupMemberInfo.CREATOR));
                    // Signals the Proxy's readException that no exception occurred.
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
                    return true;
                default:
                    // All other codes fall back to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetLocalGroupMemberListCallback {
            /**
             * Binder of the receiving side; each Proxy method sends one transaction to it.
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
            public void onGroupMemberListLoaded(List<GroupMemberInfo> members) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
                    // Writes the element count and then each member; null becomes count -1.
                    data.writeTypedList(members);
                    this.remote.transact(TRANSACTION_onGroupMemberListLoaded, data, reply, 0);
                    // Rethrows on the caller's thread an exception recorded by the receiver.
                    reply.readException();
                } finally {
                    // finally recycles both Parcels on every path.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetLocalGroupMemberListCallback");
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
