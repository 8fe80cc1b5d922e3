/*
 * Passes one GroupMemberInfo, possibly null, or an int code, through Binder to a receiver. The
 * receiver extends Stub; a caller gets an instance from asInterface, which returns the Stub itself
 * in the same process and a Proxy otherwise. Because a single Parcelable is not written with a
 * null marker of its own, the Proxy first writes a 1 or 0 presence flag, and onTransact reads that
 * flag to decide whether to rebuild the member or pass null.
 */
package com.ximalaya.android.xchat.groupchat.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.ximalaya.android.xchat.groupchat.model.GroupMemberInfo;

/**
 * Binder callback: One local group member. Proxy calls pass flag 0, so each call waits for the other side.
 */
public interface IGetSingleLocalGroupMemberCallback extends IInterface {
    void onGroupMemberLoaded(GroupMemberInfo member) throws RemoteException;

    void onResult(int code) throws RemoteException;

    abstract class Stub extends Binder implements IGetSingleLocalGroupMemberCallback {
        /**
         * Shared with the Proxy; the two sides must keep the same numbering.
         */
        static final int TRANSACTION_onGroupMemberLoaded = 1;
        static final int TRANSACTION_onResult = 2;

        public Stub() {
            // Lets queryLocalInterface return this Stub by descriptor, so asInterface can skip the
            // Proxy in-process.
            attachInterface(this, "com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
        }

        /**
         * Returns null for a null binder, the local Stub if one is registered, and otherwise a new
         * Proxy.
         */
        public static IGetSingleLocalGroupMemberCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface localInterface = binder.queryLocalInterface("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
            return localInterface != null && localInterface instanceof IGetSingleLocalGroupMemberCallback
                    ? (IGetSingleLocalGroupMemberCallback) localInterface : new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_onGroupMemberLoaded:
                    // Throws if the Parcel does not begin with this interface's token.
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
                    // A flag of 0 yields null without reading further; a nonzero flag means a
                    // member follows and is rebuilt with GroupMemberInfo.CREATOR.
                    onGroupMemberLoaded(data.readInt() != 0 ? GroupMemberInfo.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_onResult:
                    data.enforceInterface("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
                    onResult(data.readInt());
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
                    return true;
                default:
                    // Codes not handled above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IGetSingleLocalGroupMemberCallback {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }

            @Override
            public void onGroupMemberLoaded(GroupMemberInfo member) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
                    // The flag must come before the member's fields because onTransact reads it
                    // first; dropping it would make the receiver misread the first field as the
                    // flag.
                    if (member != null) {
                        data.writeInt(1);
                        // Flags 0 are passed, so the member is written in full.
                        member.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    this.remote.transact(TRANSACTION_onGroupMemberLoaded, data, reply, 0);
                    // An exception written by the receiver is rethrown here.
                    reply.readException();
                } finally {
                    // Both Parcels are recycled in finally, whether or not transact succeeds.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onResult(int code) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.ximalaya.android.xchat.groupchat.callback.IGetSingleLocalGroupMemberCallback");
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
